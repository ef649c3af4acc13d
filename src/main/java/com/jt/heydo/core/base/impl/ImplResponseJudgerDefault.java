/*
 * Decides whether a response body counts as successful: only JSON whose status field equals
 * success passes. Parse errors and a missing status are logged and reported as failure. One shared
 * instance is created lazily by getInstance.
 */
package com.jt.heydo.core.base.impl;

import com.f1llib.requestdata.IResponseJudger;
import com.f1llib.utils.LogUtil;

import org.json.JSONObject;

public class ImplResponseJudgerDefault implements IResponseJudger {


	@Override
	public boolean judge(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			if ("success".equals(obj.getString("status")))
			{
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "judge error data:" + data + "\n" + e.toString());
		}
		return false;

	}

	private static ImplResponseJudgerDefault instance;
	private final static String TAG = ImplResponseJudgerDefault.class.getSimpleName();

	private ImplResponseJudgerDefault() {
	}

	public static ImplResponseJudgerDefault getInstance() {
		if (null == instance) {
			synchronized (ImplResponseJudgerDefault.class) {
				instance = new ImplResponseJudgerDefault();
			}
		}
		return instance;
	}
}
