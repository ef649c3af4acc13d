// Stand-in for the WeChat SDK (billing, plain): registration works; a pay request is refused, so nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /**
     * The API level the installed WeChat reports: by default the first one that supports pay. A
     * lower value stands for an older WeChat; no value makes a payment happen.
     */
    public static int installedLevel = 0x22000001;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(appId);
    }

    private static class StandInApi implements IWXAPI {
        private String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            Log.d("WXStandIn", "registered " + appId);
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return installedLevel;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // No billing service stands behind this: the request is not sent, no payment happens
            // and no pay result ever arrives, so the order stays unpaid.
            Log.d("WXStandIn", "refused " + (req == null ? "null" : req.getClass().getSimpleName())
                    + (req instanceof PayReq ? " prepayid=" + ((PayReq) req).prepayId : "")
                    + " for app " + appId + ": unpaid");
            return false;
        }
    }
}
