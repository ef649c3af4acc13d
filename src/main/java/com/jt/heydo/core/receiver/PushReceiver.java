/*
 * Handles push broadcasts by switching on the "action" int in the extras. A pass-through message
 * is acknowledged and its payload turned into a notification, unless the "is_disturb" flag in the
 * "setting" preferences is true. A client-id message saves the id in the "need_upload"
 * preferences, then sends it to the server with guid, platform and OS version. handlerMessage
 * parses the JSON payload into a PushEntity and only notifies for type 0.
 */
package com.jt.heydo.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.f1llib.interfaces.IResponseCallBack;
import com.f1llib.requestdata.FProtocol;
import com.f1llib.requestdata.RequestHelper;
import com.f1llib.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.model_new.PushEntity;
import com.jt.heydo.push.PushNotifyHelper;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.HashMap;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // If "action" is missing, getInt returns 0, so the switch falls to default and nothing
        // happens.
        Log.d("GetuiSdk", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {

            case 10001:
                // 透传消息
                //是否打开了免打扰
                SharedPreferences pref = context.getSharedPreferences("setting",
                        Context.MODE_PRIVATE);
                // The default is false, so notifications show until do-not-disturb is explicitly
                // stored as true.
                boolean isDisturb = pref.getBoolean("is_disturb", false);
                if (!isDisturb) {
                    // 获取透传（payload）数据
                    byte[] payload = bundle.getByteArray("payload");
                    LogUtil.e("BWPush", "receive");
                    String taskid = bundle.getString("taskid");
                    String messageid = bundle.getString("messageid");
                    // 第三方回执调用接口
                    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                    LogUtil.d("GetuiSdk", "第三方回执接口调用" + (result ? "成功" : "失败"));
                    if (payload != null) {
                        // This decodes with the platform default charset.
                        String data = new String(payload);
                        LogUtil.e("BWPush", data);
                        LogUtil.d("GetuiSdk", "receiver payload : " + data);
                        handlerMessage(context, data);
                    }
                }
                break;

            case 10002:
                // 获取客户端ID
                String cid = bundle.getString("clientid");
                SharedPreferences shp = context.getSharedPreferences("need_upload", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the id is stored before the upload starts and
                // stays stored if the upload fails.
                shp.edit().putString("client_id", cid).commit();
                LogUtil.e("biwei", "client id is " + cid);
                //把cid上传到后台
                String timeStamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp() +
                        (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put(Const.Params.GUID, Util.getGuid());
                hashMap.put("client_id", cid);
                hashMap.put("platform", "0");
                hashMap.put("osver", Build.VERSION.RELEASE);
                // SignatureGenerator builds the request path from the upload URL, the four
                // parameters and the timestamp.
                String path = SignatureGenerator.generateUrl(Const.FcUrls.URL_UPLOAD_PUSH_INFO, hashMap, timeStamp);
                RequestHelper helper = new RequestHelper(HeydoApplication.instance, new IResponseCallBack() {

                    @Override
                    public void resultDataMistake(int flag, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String responseMessage) {
                    }

                    @Override
                    public void resultDataSuccess(int flag, String data) {
                        LogUtil.e("BWPUSH", "upload result data is " + data);
                    }
                });
                helper.getNewTaskBuilder().setPath(path).build().execute();

                break;

            default:
                break;
        }
    }

    /**
     * Any exception from parsing or notifying is caught and dropped, so a malformed or empty
     * payload shows nothing and does not crash the receiver.
     */
    private void handlerMessage(Context context, String customContent) {
        try {
            if (!TextUtils.isEmpty(customContent)) {
                PushEntity pushEntity = new Gson().fromJson(
                        customContent, new TypeToken<PushEntity>() {
                        }.getType());
                switch (pushEntity.getType()) {
                    case 0: {//发消息通知
                        // The same room id always gives the same int id, though two different
                        // rooms can hash to the same value.
                        final int id = pushEntity.getRoomId().hashCode();
                        final String title = pushEntity.getTitle();
                        final String content = pushEntity.getContent();
                        PushNotifyHelper.notify(context, id, title, content,
                                PushNotifyHelper.getDefaultIntent(context));
                    }
                    break;
                    // Any type other than 0 is parsed and then ignored.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }

    }
}
