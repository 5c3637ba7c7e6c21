/*
 * Holds one app-wide Volley request queue and an image loader, backed by BitmapMemCache, in static
 * fields. init must run first with a Context; until then both getters throw IllegalStateException
 * and cancelPendingRequests does nothing. Calling init again replaces both with new instances.
 */
package com.qualavo.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	/**
	 * Private constructor, so only the static members are used.
	 */
	private VolleySingleton() {
	}

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapMemCache());
	}

	/**
	 * Getter to use to obtain the RequestQueue
	 */
	public static RequestQueue getRequestQueue() {

		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	/**
	 * Getter to use to obtain the ImageLoader
	 */
	public static ImageLoader getImageLoader() {

		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}

	/**
	 * @param tag
	 *            associated to the requests
	 */
	public static void cancelPendingRequests(Object tag) {

		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
