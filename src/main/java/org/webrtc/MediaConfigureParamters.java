/*
 * Static wrapper that hands a JSON configuration string to native code and then exposes its
 * settings: video width, height and frame rate, audio source and sample rate, a log switch with a
 * byte limit, and H.264 hardware encode and decode flags. The class holds no Java state, so every
 * value comes from the native side.
 */
package org.webrtc;

public class MediaConfigureParamters {
	/**
	 * Passes the JSON text unchanged to native code and returns its boolean result.
	 */
	public static boolean parse(String json){
		return nativeParse(json);
	}
	public static int getConfigVideoWidth() {
        return nativeGetConfigVideoWidth();
    }
	public static int getConfigVideoHeight() {
        return nativeGetConfigVideoHeight();
    }
    public static int getConfigVideoFps(){
    	return nativeGetConfigVideoFps();
    }
    public static int getAudioSource(){
    	return nativeGetAudioSource();
    }
    public static int getAudioSampleRate(){
    	return nativeGetAudioSampleRate();
    }
    public static boolean webrtcSlsLogEnabled(){
    	return nativeEnableWebrtcSlsLog();
    }
    
    public static int webrtcSlsLogMaxBytes(){
    	return nativeWebrtcSlsLogMaxBytes();
    }
    
    public static boolean hardwareEncode264Enabled(){
    	return nativeUseHardwareEncode264();
    }
    
    public static boolean hardwareDecoder264Enabled(){
    	return nativeUseHardwareDecoder264();
    }
    
    /**
     * These JNI methods need a loaded native library that binds them; otherwise each call throws
     * UnsatisfiedLinkError.
     */
    private static native boolean nativeParse(String json);    
    private static native int nativeGetConfigVideoWidth();
    private static native int nativeGetConfigVideoHeight();
    private static native int nativeGetConfigVideoFps();
    private static native int nativeGetAudioSource();
    private static native int nativeGetAudioSampleRate();
    
    private static native boolean nativeEnableWebrtcSlsLog();
    private static native int nativeWebrtcSlsLogMaxBytes();
    
    private static native boolean nativeUseHardwareEncode264();
    private static native boolean nativeUseHardwareDecoder264();
}
