/*
 * Instrumentation test case for API calls; setUp builds a fresh Volley request queue from the
 * target app's context before each test method runs.
 */
package com.qualavo.test;

import android.test.InstrumentationTestCase;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * API interaction tests
 * 
 */
public class QualaVoAPITest extends InstrumentationTestCase {
	String unregisteredUser = "unregistered@email.com";
	String unregisteredUserPass = "12345";
	RequestQueue queue;
	String url;

	@Override
	public void setUp() throws Exception {
		super.setUp();

		queue = Volley.newRequestQueue(getInstrumentation()
				.getTargetContext());
	}

	public void testLoginUnregisteredUser() {
	}

}
