package com.sydenor.ishowlight.data;

import java.util.ArrayDeque;

/**
 * First-in first-out queue of the commands a chasing test or save sends one after another.
 */
public class CmdQueue {

    private final ArrayDeque<CmdData> queue = new ArrayDeque<>();

    public synchronized void put(CmdData cmdData) {
        queue.addLast(cmdData);
    }

    /**
     * Takes the oldest command off the queue, or returns null when the queue is empty.
     */
    public synchronized CmdData get() {
        return queue.pollFirst();
    }

    /**
     * Lists the waiting commands in send order, each on its own line.
     */
    @Override
    public synchronized String toString() {
        StringBuilder builder = new StringBuilder();
        for (CmdData cmdData : queue) {
            builder.append(cmdData);
        }
        return builder.toString();
    }
}
