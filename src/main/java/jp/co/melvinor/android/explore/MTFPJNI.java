/*
 * Declares the single native entry point through which Java code hands an MTFPEvent to the engine.
 */
package jp.co.melvinor.android.explore;

//------------------------------------------------------------------------------
// エンジン (ネイティブ) 側の JNI 窓口.
//------------------------------------------------------------------------------
public class MTFPJNI {
	public static native void notifyEvent(MTFPEvent event);
}
