package com.qualavo.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.qualavo.R;

public class VolleyErrorHelper {
	/**
	 * Determines the type of error and returns the proper message
	 */
	public static String getMessage(Object error, Context context) {

		// Checked first so a timeout shows the server-down message instead of the generic error.
		if (error instanceof TimeoutError) {
			return context.getResources().getString(
					R.string.generic_server_down);
		} else if (isServerProblem(error)) {
			return handleServerError(error, context);
		} else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.no_internet);
		}
		return context.getResources().getString(R.string.generic_error);
	}

	/**
	 * Determines whether the error is related to network
	 */
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	/**
	 * Determines whether the error is related to server
	 */
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	/**
	 * Handles the server error, tries to determine whether to show a stock
	 * message or to show a message retrieved from the server.
	 */
	private static String handleServerError(Object err, Context context) {
		// The cast holds because only ServerError or AuthFailureError reach here.
		VolleyError error = (VolleyError) err;

		String result;

		NetworkResponse response = error.networkResponse;

		if (response != null) {
			switch (response.statusCode) {
			// Client-side statuses show the error's own message, if it has one; other codes show
			// the stock server error.
			case 400:
			case 401:
			case 403:
			case 404:
			case 422:
				result = error.getMessage() != null ? error.getMessage()
						: context.getResources().getString(R.string.server_error);
				break;
			default:
				result = context.getResources().getString(
						R.string.server_error);
				break;
			}
		} else {
			// With no response there is no status code to inspect.
			result = context.getResources().getString(R.string.generic_error);
		}
		return result;
	}
}
