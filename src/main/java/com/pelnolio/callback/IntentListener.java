/*
 * Declares a single-method callback that receives an Intent.
 */
package com.pelnolio.callback;

import android.content.Intent;

public interface IntentListener {
	public void onReceive(Intent intent);
}
