/*
 * Sends a follow or unfollow request for one user and reports the outcome to a callback supplied
 * by the caller. The single shared instance builds a signed URL from the target id, a device guid
 * and a server-adjusted timestamp. It hands that URL to RequestHelper together with a judger that
 * decides success from the response's status field. Results reach the callback on the UI thread,
 * and only when the context is an Activity.
 */
package com.jt.heydo.service;

import android.app.Activity;
import android.content.Context;

import com.f1llib.interfaces.IResponseCallBack;
import com.f1llib.requestdata.FProtocol;
import com.f1llib.requestdata.IResponseJudger;
import com.f1llib.requestdata.RequestHelper;
import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加或取消关注的服务
 */
public class FollowService {

	private final String TAG = "FollowSerice";
	/**
	 * Created lazily by getInstance on first use. It keeps no per-request state, so one instance
	 * serves every call.
	 */
	private static FollowService instance;

	private FollowService() {
	}

	public static FollowService getInstance() {
		if (instance == null) {
			instance = new FollowService();
		}
		return instance;
	}

	/**
	 * @discription
	 * @param isToFollow
	 *            是否关注		是的话传true，否的话传false
	 */
	public void excute(final Context context, final boolean isToFollow, String _uid, final IFollowCallBack callBack) {
		
		// Both endpoints receive the same parameters; only the URL chosen here differs.
		String baseUrl = isToFollow ? Const.FcUrls.URL_ADD_FOLLOW : Const.FcUrls.URL_REMOVE_FOLLOW;
		
		// Estimates the current server time in seconds as the server timestamp plus the seconds
		// that have passed locally since the local timestamp was recorded. Example: server 1000,
		// local 990 and now 1005 gives 1015.
		String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put(Const.Params.DOC, "0");
		postParams.put("follow_id", _uid);
		postParams.put("guid", Util.getGuid());
		// The timestamp goes only into the signing call and is not added to postParams.
		String url = SignatureGenerator.generateUrl(baseUrl, postParams, _t_);
		
		new RequestHelper(context, new IResponseCallBack() {
			@Override
			public void resultDataSuccess(int requestCode, String data) {
				// Success and failure are delivered on the UI thread, and only when the context is an
				// Activity. With any other context, or a null callback, nothing is notified.
				if(context instanceof Activity && callBack != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(isToFollow);
						}
					});
				}
			}

			@Override
			public void resultDataMistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String errorMessage) {
				if(context instanceof Activity && callBack != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBack.onFail(isToFollow);
						}
					});
				}
			}

		}).getNewTaskBuilder().setPath(url).setJudger(new IResponseJudger() {
			@Override
			public boolean judge(String data) {
				// A reply counts as success only when its JSON status equals "success". Malformed
				// JSON or a missing status field is logged and judged false.
				try {
					// 返回成功的话
					if("success".equals(new JSONObject(data).getString("status"))) {
						return true;
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "status parse error"+e.toString());
				}
				return false;
			}
		}).build().execute();
	}

	/**
	 * Both methods receive the isToFollow flag passed to excute, so one callback can tell a follow
	 * result from an unfollow result.
	 */
	public abstract static class IFollowCallBack {

		public abstract void onSuccess(boolean isToFollow);

		public abstract void onFail(boolean isToFollow);

	}
}
