/*
 * Photo request codes, the flags that say whether a cover or a head photo is being changed, and a
 * static slot for the capture Uri.
 */
package com.jt.heydo.core.config;

import android.net.Uri;

public class ImageConstant {
	public static final String ROOT_DIR = "/sdcard/Image/";
	/**
	 * 图片请求码
	 */
	public final static int TAKE_PHOTO = 11;
	public final static int CROP_PHOTO = 12;
	public final static int SELECT_PHOTO = 13;
	
	/*
	 * 用于更换照片而进行的分类
	 * */
	public static final int COVER = 1; 
	public static final int HEAD = 2;
	/**
	 * This is mutable static state, and it stays 0, which is neither COVER nor HEAD, until
	 * something sets it.
	 */
	public static int PhotoClassflag ;
	
	/*
	 * 拍照的uri,暂存
	 * */
	public static Uri imageuri = null;
}
