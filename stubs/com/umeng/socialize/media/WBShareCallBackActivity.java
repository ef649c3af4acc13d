// Stand-in for the UMeng social SDK (share, plain): the activity Weibo returns to after a share; it only closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No Weibo client answers through here; nothing to hand on.
        finish();
    }
}
