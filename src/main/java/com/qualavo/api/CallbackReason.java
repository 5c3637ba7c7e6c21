package com.qualavo.api;

/**
 * Interface definition for a request callback.
 */
public interface CallbackReason {
    /**
     * Called when a request has completed executing
     *
     * @param isSuccess A value indicating whether execution was successful or not
     * @param reason    A value describing the reason if execution was unsuccessful
     */
    void run(boolean isSuccess, String reason);
}
