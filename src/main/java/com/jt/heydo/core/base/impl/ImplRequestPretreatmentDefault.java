/*
 * Signs each outgoing request before it is sent. The path, stripped of its query string and base
 * URL, is joined with the sorted, encoded parameters and a millisecond timestamp, and the result
 * is hashed with MD5. The hash and the timestamp are then written back into the task's post
 * parameters as _s_ and _t_, so they travel with the request.
 */
package com.jt.heydo.core.base.impl;

import android.text.TextUtils;

import com.f1llib.requestdata.ExecutorTask;
import com.f1llib.requestdata.IRequestPreptreatment;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.ApiCheckUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImplRequestPretreatmentDefault implements IRequestPreptreatment {


	@Override
	public void preprogress(ExecutorTask executorTask) {
		String method = executorTask.getMethod().toValue();
		String url = executorTask.getPath();
		String path = "";
		if (!TextUtils.isEmpty(url)) {
			// A '?' at index 0 is not taken as a query separator, so the whole URL is kept as the
			// path.
			int lastIndex = url.lastIndexOf("?");
			if (lastIndex > 0) {
				path = url.substring(0, lastIndex);
			} else {
				path = url;
			}
			path = path.replace(Const.FcUrls.BASE_URL, "");
		}
		// A null or empty map makes obtainParams return null, which the string concatenation below
		// turns into the text null.
		HashMap<String, String> params = executorTask.getPostParameters();
		// 参数拼接
		String paramsTmp = obtainParams(params);
		// 取时间戳
		String timestamp = System.currentTimeMillis() + "";
		// 处理url的_s_
		String signatrue = ApiCheckUtils.getInfoMD5(method + ":/" + path + ":" + paramsTmp + ":" + timestamp);
		// 处理url的_t_
		// 同时修改map中的数值
		executorTask.getPostParameters().put("_s_", signatrue);
		// _s_ and _t_ are added after the hash is computed, so they are not part of the signed
		// string.
		executorTask.getPostParameters().put("_t_", timestamp);

	}

	/**
	 * 拼接参数，并用UTF-8的URLEncoder进行编码
	 */
	private static final String obtainParams(Map<String, String> params) {
		String ret = null;
		if (params != null && params.size() > 0) {
			List<Map.Entry<String, String>> maps = new ArrayList<>(params.entrySet());
			// Keys sort by String.compareTo, which is case-sensitive; entries are appended with no
			// separator, so {b=2, a=x y} gives a=x+yb=2.
			Collections.sort(maps, new Comparator<Map.Entry<String, String>>() {
				@Override
				public int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
					return lhs.getKey().compareTo(rhs.getKey());
				}
			});
			StringBuilder content = new StringBuilder();
			Iterator<Map.Entry<String, String>> iterators = maps.iterator();
			while (iterators.hasNext()) {
				Map.Entry<String, String> it = iterators.next();
				String key = it.getKey();
				// Empty keys are skipped, and empty or null values are written as key= with
				// nothing after it.
				if (!TextUtils.isEmpty(key)) {
					try {
						String value = params.get(key);
						content.append(URLEncoder.encode(key, "UTF-8")).append('=').append(TextUtils.isEmpty(value) ? "" : URLEncoder.encode(value, "UTF-8"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			ret = content.toString();
		}
		return ret;
	}
}
