// Stand-in for the WeChat SDK (billing, plain): the API handle the app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id; true when registered. */
    boolean registerApp(String appId);

    /** The API level of the installed WeChat (pay needs at least 0x22000001). */
    int getWXAppSupportAPI();

    /** Hands a request to WeChat; true when it was sent. */
    boolean sendReq(BaseReq req);
}
