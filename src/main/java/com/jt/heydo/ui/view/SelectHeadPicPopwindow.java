/*
 * Shows a bottom popup that lets the user pick a head picture from the gallery or take one with
 * the camera. Each choice is launched through the host Activity under its own request code. The
 * Activity gets the result in onActivityResult and can then call crop on the image Uri,
 * getBitmapFromUri to load it and savePic to write the final bitmap to a fixed file. Camera output
 * is directed to the static imageUri.
 */
package com.jt.heydo.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jt.heydo.R;
import com.jt.heydo.core.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SelectHeadPicPopwindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Distinct request codes let the host Activity's onActivityResult tell gallery, camera and
	 * crop results apart.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 3;
	public static final int REQUEST_CODE_CAPTURE_CAMERA = 4;
	public static final int REQUEST_CODE_CROP = 5;

	private View contentView;
	private Activity mContext;
	private TextView mSelectFromImage;
	private TextView mSelectFromCamera;
	private TextView mCancel;
	public static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";

	/**
	 * Computed once at class load from the external storage directory; savePic writes into this
	 * folder.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory() + "/Facechat/";
	public static Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	public SelectHeadPicPopwindow(Activity context) {
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		contentView = inflater.inflate(R.layout.portrait_select_dialog, null);

		// 设置SelectPicPopupWindow的View
		this.setContentView(contentView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体可以用来关闭弹窗
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.dialog_style_bottom);
		// Must run after the content view is inflated, because initViews looks up its buttons
		// inside contentView.
		initViews();

	}

	private void initViews() {
		mSelectFromCamera = (TextView) contentView.findViewById(R.id.btn_take_photo);
		mSelectFromImage = (TextView) contentView.findViewById(R.id.btn_pick_photo);
		mCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
		mSelectFromImage.setOnClickListener(this);
		mSelectFromCamera.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	/**
	 * Works as a toggle: calling it while the popup is showing dismisses the popup instead of
	 * showing it again.
	 */
	public void showPopupWindow(View parent) {
		// 如果窗口没有显示
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * Asks a crop activity for a square 350 by 350 image, and through return-data requests that
	 * the cropped bitmap come back in the result intent. The result arrives under
	 * REQUEST_CODE_CROP.
	 */
	public void crop(Uri mUri) {

		Intent intent = new Intent();

		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(mUri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 350);// 输出X方向的像素
		intent.putExtra("outputY", 350);
		intent.putExtra("return-data", true);
		intent.putExtra("circleCrop", false);// 去掉黑边
		mContext.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * Writes the bitmap as a lossless PNG to PATH/head.png, replacing any earlier file, and
	 * returns that path. A null bitmap returns an empty string. I/O errors are only printed, and
	 * the path is returned even then.
	 */
	public String savePic(Bitmap mBitmap) {
		// 如果位图为null，则返回空字符串
		if (mBitmap == null) {
			return "";
		}

		// 设置文件名称
		String fileName = "head.png";

		File dir = new File(PATH);
		if (!dir.exists()) {
			// mkdir creates only the last folder level, so the external storage directory above it
			// must already exist.
			dir.mkdir();
		}

		File file = new File(PATH + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream fOutput = null;
		try {
			fOutput = new FileOutputStream(file);

			// 对保存的图片进行压缩处理
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutput);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOutput != null) {
				try {
					fOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 生成图片时的路径
		return PATH + fileName;
	}

	/**
	 * Returns null when the image cannot be loaded, since any exception is caught and printed.
	 */
	public Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onClick(View view) {
		if (view == mSelectFromImage) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			mContext.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			dismiss();
		} else if (view == mSelectFromCamera) {
			// The camera is launched only when external storage is mounted, because the photo is
			// written to imageUri on that storage. Otherwise a toast asks the user to insert an SD
			// card. The popup is dismissed in both cases.
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				mContext.startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
			} else {
				ToastUtil.shortShow(mContext, "请确认已经插入SD卡");
			}
			dismiss();

		} else if (view == mCancel) {
			dismiss();
		}
	}

}
