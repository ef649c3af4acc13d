package com.jt.heydo.core.utils;

public class ApiCheckUtils {

	static {
		// Runs once when the class is first used; a missing library throws UnsatisfiedLinkError.
		System.loadLibrary("apicheckjni");
	}

	/**
	 * 计算MD5
	 * 
	 * @param info
	 *            需要校验的内容
	 * @return 十六机制MD5
	 */
	public static native String getInfoMD5(String info);

}
