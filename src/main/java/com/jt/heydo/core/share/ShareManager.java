/*
 * Shares an image, title, text and link through ShareAction in two ways. The first overload opens
 * a picker of four platforms; the second shares straight to one given platform. On success both
 * call uploadSuccessShare, which sends a GET with a signature to the share-success URL using the
 * guid and a server-adjusted timestamp. The user sees outcomes as toasts, except success in the
 * direct overload, which is only logged.
 */
package com.jt.heydo.core.share;

import android.app.Activity;
import android.widget.Toast;

import com.f1llib.requestdata.FProtocol;
import com.f1llib.requestdata.RequestHelper;
import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.uitl.SignatureGenerator;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

/**
 * 友盟分享的类
 */

public class ShareManager {
    /**
     * @param activity 上下文
     * @param img      图片地址（网络）
     * @param title    分享文字标题
     * @param text     分享的文本信息
     * @param shareUrl 分享的链接地址
     */
    public static void share(final Activity activity, String img, String title, String text, String shareUrl) {
        // The image is built from the img address, which is passed through unchanged.
        final UMImage image = new UMImage(activity, img);
        // setDisplayList limits the picker to these four platforms, and open() shows it; the
        // listener then reports the outcome for whichever platform the user picks.
        new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withTitle(title)
                .withText(text)
                .withMedia(image)
                .withTargetUrl(shareUrl)
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                        // The server is notified only on success; errors and cancels just show a
                        // toast.
                        uploadSuccessShare();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                        LogUtil.e("biwei", "share Error is " + throwable);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
                    }
                }).open();

    }

    /**
     * @param share_media 分享平台
     * @param activity    上下文
     * @param img         图片地址（网络）
     * @param title       分享文字标题
     * @param text        分享的文本信息
     * @param shareUrl    分享的链接地址
     */
    public static void share(SHARE_MEDIA share_media, final Activity activity, String img, String title, String text, String shareUrl) {
        UMImage image = new UMImage(activity, img);
        // setPlatform with share() skips the picker and shares directly. Unlike the first
        // overload, success here shows no toast and is only logged.
        new ShareAction(activity).setPlatform(share_media).withTitle(title).withText(text).withMedia(image).withTargetUrl(shareUrl).setCallback(new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                LogUtil.e("biwei", "分享成功");
                uploadSuccessShare();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
            }
        }).share();
    }

    /**
     * 上传分享成功的信息
     */
    private static void uploadSuccessShare() {
        // Same formula as the push upload: last server time plus local seconds elapsed, e.g. 5000
        // + (5000 − 4990) = 5010.
        String timeStamp = String.valueOf(HeydoApplication.instance.getServerTimeStamp()
                + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String, String> parmes = new HashMap<>();
        parmes.put("guid", Util.getGuid());
        parmes.put("type", "share");
        // The signature covers the method, the URL template, both parameters and the timestamp, so
        // the path built below must use the same guid and timestamp.
        String signture = SignatureGenerator.generateSignature(
                "GET", Const.FcUrls.URL_UPLOAD_SHARE_SUCCESS, parmes,
                timeStamp);
        // With no callback, the outcome of the report is never seen here.
        RequestHelper helper = new RequestHelper(HeydoApplication.instance, null);
        helper.getNewTaskBuilder()
                .setPath(String.format(Const.FcUrls.URL_UPLOAD_SHARE_SUCCESS, Util.getGuid(), timeStamp, signture))
                .setMethod(FProtocol.HttpMethod.GET)
                .build().execute();
    }
}
