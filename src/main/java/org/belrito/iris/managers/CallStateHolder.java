/*
 * Holds one process-wide flag for whether the call log is on show, set and read through the shared
 * instance.
 */
package org.belrito.iris.managers;

/** Call-related screen state that outlives one screen: whether the call log is on show. */
public class CallStateHolder {
    private static final CallStateHolder INSTANCE = new CallStateHolder();

    /**
     * Volatile, so a write made on one thread is seen by reads on other threads without locking.
     */
    private volatile boolean callLogVisible;

    public static CallStateHolder getInstance() {
        return INSTANCE;
    }

    public void setCallLogVisible(boolean visible) {
        callLogVisible = visible;
    }

    public boolean isCallLogVisible() {
        return callLogVisible;
    }
}
