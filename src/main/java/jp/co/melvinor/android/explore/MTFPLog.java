/*
 * Passes a tag and message to android.util.Log at debug, warning or error level, so all callers
 * log through one place.
 */
package jp.co.melvinor.android.explore;

import android.util.Log;

//------------------------------------------------------------------------------
// ログ出力.
//------------------------------------------------------------------------------
public class MTFPLog {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}
	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
