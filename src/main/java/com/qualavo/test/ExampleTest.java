/*
 * Instrumentation test that asserts two equal constants, so it always passes.
 */
package com.qualavo.test;

import android.test.InstrumentationTestCase;

public class ExampleTest extends InstrumentationTestCase{
	public void test() throws Exception {
		final int expected = 5;
		final int reality = 5;
		assertEquals(expected, reality);
	}
}
