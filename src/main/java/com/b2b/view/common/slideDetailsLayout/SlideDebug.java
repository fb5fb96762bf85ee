/*
 * Holds the log tag and a verbose-logging flag, which is read once when the class loads.
 */
package com.b2b.view.common.slideDetailsLayout;

import android.util.Log;

public class SlideDebug {

	public static final String TAG = "slide";
	public static final boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);
}
