package com.sydenor.ishowlight.data.model.listeners;

/**
 * How much LocalLog writes. The order matters: a level lets through itself and every level
 * declared before it.
 */
public enum LogLevel {
    NONE,
    ERROR,
    WARNING,
    INFO,
    DEBUG
}
