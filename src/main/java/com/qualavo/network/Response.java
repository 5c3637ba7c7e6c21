package com.qualavo.network;

/**
 * Holds only the nested ProgressListener interface.
 */
public class Response<T> {

	/**
	 * Callback interface for reporting transfer progress.
	 */
	public interface ProgressListener {

		/**
		 * Called with the amount transferred so far and the total.
		 */
		public void onProgress(long transfered, long total);
	}
}
