/*
 * Applies a stored content view to a dialog window that has no title and sits at the bottom of the
 * screen. Call setContentView before installContent. Android requires requestFeature to run before
 * any content is set on the window.
 */
package com.jt.heydo.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

public class FcAlertController {
	private final Context mContext;

	private final Window mWindow;
	private View contentView;
	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public FcAlertController(Context context, Window window) {
		super();
		this.mContext = context;
		this.mWindow = window;
	}
	
	public void installContent() {
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setGravity(Gravity.BOTTOM);		// 底部
		mWindow.setContentView(contentView);
		
	}
}
