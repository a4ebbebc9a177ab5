/*
 * Stateless static helpers: emulator and su checks, directory creation, external storage state,
 * input-device lookup, text measurement, free memory, and showing or hiding a view on the UI
 * thread. enumGamePadDevice reports its results as MTFPEvent objects through MTFPJNI.notifyEvent
 * instead of returning them.
 */
package jp.co.melvinor.android.explore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.view.InputDevice;
import android.view.View;

import java.io.File;

//------------------------------------------------------------------------------
// その他のユーティリティ.
//------------------------------------------------------------------------------
class MTFPUtils {

	//------------------------------------------------------------------------------
	// エミュレーター利用チェック.
	//------------------------------------------------------------------------------
	 public static boolean isEmulation()
	 {
		 // Exact, case-sensitive match against two model names; any other model returns false.
		 if(Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk") ) {
	         return true;
		 }
		 else{
	         return false;
		 }
	}
	//------------------------------------------------------------------------------
	// ディレクトリ作成（親ディレクトリが無い場合は作成しない）
	//------------------------------------------------------------------------------
	 public static boolean createDir(String path)
	 {
		 File file = new File(path);
		 // Returns false when anything already exists at the path, even a plain file, so false
		 // does not by itself mean failure.
		 if (file.exists()) {
		 	 return false; // すでに作成されている
		 }
		 // mkdir creates only the last path element and fails when the parent is missing.
		 return file.mkdir();
	}
	 public static boolean createDirRecursive(String path)
	 {
		 File file = new File(path);
		 if (file.exists()) {
		 	 return false; // すでに作成されている
		 }
		 // mkdirs also creates missing parents, and it can return false after creating some of
		 // them.
		 return file.mkdirs();
	 }
	//------------------------------------------------------------------------------
	// 入力デバイス走査
	//------------------------------------------------------------------------------
	 public static void enumGamePadDevice()
	 {
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds)
        {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (device != null)
            {
				int sources = device.getSources();
				// A device must report both the button and the joystick source classes; a keyboard
				// alone has only the button class and is skipped.
				if ( ((sources & InputDevice.SOURCE_CLASS_BUTTON) != 0)
					&& ((sources & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) )
				{
			    	// One event per matching device, with parameter 0 the device id and parameter
			    	// 1 its name; if nothing matches, no event is sent.
			    	MTFPEvent request = new MTFPEvent("UtilEnumInputDevice", 2);
					request.setParameter(0, request.new IntParameter(deviceId));
					request.setParameter(1, request.new StringParameter(device.getName()));
					MTFPJNI.notifyEvent(request);
				}
            }
        }
	 }
	//------------------------------------------------------------------------------
	// 入力デバイス有効無効
	//------------------------------------------------------------------------------
	 public static boolean isInputDeviceAvailable(int deviceId)
	 {
        InputDevice device = InputDevice.getDevice(deviceId);
		if (null != device) {
			return true;
		} else {
			return false;
		}
	 }
	//------------------------------------------------------------------------------
	// 入力デバイス名取得
	//------------------------------------------------------------------------------
	 public static String getInputDeviceName(int deviceId)
	 {
        InputDevice device = InputDevice.getDevice(deviceId);
		// Null for an id the system does not know, so check the result before using the name.
		if (null != device) {
			return device.getName();
		} else {
			return null;
		}
	 }
	//------------------------------------------------------------------------------
	// 外部メモリが利用可能か
	//------------------------------------------------------------------------------
	 public static boolean isExternalStorageMounted() {
		 boolean externalStorageWriteable = false;
    	    String state = Environment.getExternalStorageState();
    	    // Only MEDIA_MOUNTED counts; read-only media and every other state give false.
    	    if (Environment.MEDIA_MOUNTED.equals(state)) {
    	        // We can read and write the media
    	        externalStorageWriteable = true;
    	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    	        // We can only read the media
    	        externalStorageWriteable = false;
    	    } else {
    	        // Something else is wrong. It may be one of many other states, but all we need
    	        //  to know is we can neither read nor write
    	        externalStorageWriteable = false;
    	    }
    	    return externalStorageWriteable;
	 }
	//------------------------------------------------------------------------------
	// 文字列の描画矩形情報取得
	//------------------------------------------------------------------------------
	 public static void getTextBounds(Rect rect, String text, String fontName, int textSize) {
		// フォント情報取得
	    Paint paint = new Paint();
		// Uses the same typeface and size steps as MTFPMovieView.update, so the bounds match that
		// view's measurement for the same font and size; they are relative to a baseline at the
		// origin, so top is usually negative.
		paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
		paint.setTextSize(textSize);
		// 描画矩形取得
		paint.getTextBounds(text, 0, text.length(), rect);
	 }
	//------------------------------------------------------------------------------
	// 空き物理メモリ取得
	//------------------------------------------------------------------------------
	 public static long getAvailMemory(Activity context) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(memoryInfo);
	    // availMem is in bytes and covers the whole device, not this process.
	    return memoryInfo.availMem;
	 }
	//------------------------------------------------------------------------------
	// ビューの表示/非表示切替
	//------------------------------------------------------------------------------
	public static void setViewVisibility(Activity act, final View view, final boolean visible) {
			// Posted to the UI thread, so this may be called from any thread, though off that
			// thread the change lands after the call returns; INVISIBLE keeps the view's layout
			// space.
			act.runOnUiThread(new Runnable() {
				public void run() {
					view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}
			});
	}
	//------------------------------------------------------------------------------
	// ルート化チェック
	//------------------------------------------------------------------------------
	public static boolean isRooted() {
		boolean rooted = false;
		try{
		    // Only these two fixed paths are checked; an exception is logged and leaves the result
		    // false.
		    if ((new File("/system/bin/su")).exists() ||
		        (new File("/system/xbin/su")).exists()){
		        rooted = true;
		    }
		    MTFPLog.debug("MTFPUtils","rooted = " + rooted);
		} catch(Exception e){
		    MTFPLog.error("MTFPUtils",e.toString());
		}
		return rooted;
	}
}
