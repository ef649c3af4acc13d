// Stand-in for the WeChat SDK (billing, plain): registration works; a pay request is refused, so nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(appId);
    }

    private static class StandInApi implements IWXAPI {
        // Reported as the installed WeChat's level: the first one that supports pay.
        private static final int PAY_SUPPORTED_LEVEL = 0x22000001;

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
            return PAY_SUPPORTED_LEVEL;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // No billing service stands behind this: the request is not sent, no payment happens
            // and no pay result ever arrives, so the order stays unpaid.
            Log.d("WXStandIn", "refused " + (req == null ? "null" : req.getClass().getSimpleName())
                    + " for app " + appId + ": unpaid");
            return false;
        }
    }
}
