/*
 * Abstract base for mesh events, carrying their payload in a public Bundle.
 */
package com.sydenor.ishowlight.events;

import android.os.Bundle;

public abstract class MeshEvent {
    public Bundle data;
}
