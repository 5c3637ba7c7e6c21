package com.qualavo.api;

/**
 * Interface definition for a request callback.
 */
public interface Callback {
    /**
     * Called when a request has completed executing
     *
     * @param isSuccess A value indicating whether execution was successful or not
     */
    void run(boolean isSuccess);
}
