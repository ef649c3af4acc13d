/*
 * Logs each lifecycle and visibility callback under the concrete class name, keeps a title that
 * survives recreation through the saved state, and forwards progress dialog requests to its host
 * activity.
 */
package com.jt.heydo.core.base.ui;

import android.os.Bundle;

import com.f1llib.ui.BaseThreadFragment;
import com.f1llib.utils.LogUtil;

public class BaseFragment extends BaseThreadFragment {
	private static final String BASETAG = BaseFragment.class.getSimpleName();

	/**
	 * Starts empty, so getTitle returns null only after setTitle(String) is given null.
	 */
	private String baseTitle = "";

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.i(BASETAG, getClass().getSimpleName()
				+ " onHiddenChanged (" + hidden + ") invoked!!");
	}

	public void onPause() {
		super.onPause();
		LogUtil.i(BASETAG, getClass().getSimpleName() + " onPause() invoked!!");
	}

	public void onResume() {
		super.onResume();
		LogUtil.i(BASETAG, getClass().getSimpleName()
				+ " onResume() invoked!!");
	}

	public void onStart() {
		super.onStart();
		LogUtil.i(BASETAG, getClass().getSimpleName()
				+ " onStart() invoked!!");
	}

	public void onStop() {
		super.onStop();
		LogUtil.i(BASETAG, getClass().getSimpleName()
				+ " onStop() invoked!!");
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.i(BASETAG, getClass().getSimpleName()
				+ " setUserVisibleHint(" + isVisibleToUser + ") invoked!!");
	}

	public String getTitle() {
		return this.baseTitle;
	}

	public void setTitle(int titleId) {
		this.baseTitle = getString(titleId);
	}

	public void setTitle(String title) {
		this.baseTitle = title;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("baseTitle", this.baseTitle);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the title saved under baseTitle, falling back to the current title when the key
		// is absent.
		if (savedInstanceState != null)
			this.baseTitle = savedInstanceState.getString("baseTitle", getTitle());
	}

	public void closeProgressDialog() {
		// Does nothing when the host is not a BaseActivity or is finishing, including when no
		// activity is attached, since instanceof is false for null.
		if ((getActivity() instanceof BaseActivity)
				&& !(getActivity().isFinishing())) {
			((BaseActivity) getActivity()).closeProgressDialog();
		}

	}

	public void showProgressDialog() {
		showProgressDialog(true);
	}

	public void showProgressDialog(boolean cancelable) {
		if ((getActivity() instanceof BaseActivity)
				&& !(getActivity().isFinishing()))
			((BaseActivity) getActivity()).showProgressDialog(cancelable);
	}

}
