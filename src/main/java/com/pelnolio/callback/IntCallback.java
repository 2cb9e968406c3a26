/*
 * Declares a single-method callback that receives one int value.
 */
package com.pelnolio.callback;

public interface IntCallback {
	public void onValue(int value);
}
