/*
 * Static shortcuts that each build an explicit Intent for one screen, attach that screen's extras
 * and start it from the given context. Some extras go through a Bundle with putExtras and others
 * straight through putExtra, but both land in the same intent extras, so the target reads them the
 * same way. The extra names here must match what each target activity reads, so renaming one means
 * changing the reader too. No launch flags are added.
 */
package com.jt.heydo.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jt.heydo.core.base.ui.WebViewActivity;
import com.jt.heydo.data.model_new.AppInitialEntity;
import com.jt.heydo.data.model_new.TopUpPackageEntity;
import com.jt.heydo.live.live.AvActivity;
import com.jt.heydo.main.FcMainActivity;
import com.jt.heydo.message.ui.InfoActivity;
import com.jt.heydo.pay.ui.PayActivity;
import com.jt.heydo.personal.login.HeydoLoginActivity;
import com.jt.heydo.personal.me.PersonalEditAttributeActivity;
import com.jt.heydo.personal.me.PersonalIncomeActivity;
import com.jt.heydo.personal.me.PersonalInfoActivity;
import com.jt.heydo.personal.me.TopUpExchangeActivity;
import com.jt.heydo.personal.setting.AboutActivity;
import com.jt.heydo.personal.setting.FeedbackActivity;
import com.jt.heydo.personal.setting.SettingActivity;
import com.jt.heydo.personal.user.ContributionRankActivity;
import com.jt.heydo.personal.user.FollowActivity;
import com.jt.heydo.personal.user.UserHomeActivity2;
import com.jt.heydo.personal.user.UserLevelActivity;
import com.jt.heydo.search.ui.SearchActivity;

public class LauncherActivity {
    /**
     * The user id travels under the key "userphone", the same key used by the follow and
     * contribution screens.
     */
    public static void gotoUserHomeActivity(Context context, String uid) {
        Intent intent = new Intent(context,UserHomeActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("userphone",uid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as gotoUserHomeActivity, plus a "from" extra set to "IM".
     */
    public static void gotoUserHomeActivityFromIM(Context context, String uid) {
        Intent intent = new Intent(context,UserHomeActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("userphone",uid);
        bundle.putString("from","IM");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void gotoUserLevelActivity(Context context) {
        Intent intent = new Intent(context,UserLevelActivity.class);
        context.startActivity(intent);
    }

    public static void gotoPersonalInfoActivity(Context context) {
        Intent intent = new Intent(context,PersonalInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * The flag goes in as a boolean extra named "from_exchange".
     */
    public static void gotoTopUpExchangeActivity(Context context,boolean from_exchange) {
        Intent intent = new Intent(context,TopUpExchangeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_exchange",from_exchange);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void gotoPersonalIncomeActivity(Context context) {
        Intent intent = new Intent(context,PersonalIncomeActivity.class);
        context.startActivity(intent);
    }

    public static void gotoSettingActivity(Context context) {
        Intent intent = new Intent(context,SettingActivity.class);
        context.startActivity(intent);
    }

    public static void gotoAboutActivity(Context context) {
        Intent intent = new Intent(context,AboutActivity.class);
        context.startActivity(intent);
    }

    public static void gotoFeedbackActivity(Context context) {
        Intent intent= new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /**
     * Room number and praise count are ints under "roomnum" and "praisenum". The identifier and
     * group id are strings under "selfIdentifier" and "groupid".
     */
    public static void gotoAvChatActivity(Context context,int roomNum, String selfIdentifier, String groupId, int praise) {
        Intent intent = new Intent(context, AvActivity.class);
        intent.putExtra("roomnum", roomNum);
        intent.putExtra("selfIdentifier", selfIdentifier);
        intent.putExtra("groupid", groupId);
        intent.putExtra("praisenum", praise);
        context.startActivity(intent);
    }

    public static void gotoHeydoLoginActivity(Context context) {
        Intent intent = new Intent(context, HeydoLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * The version info goes in as the "upgrade_info" extra. putExtra accepts an object only as a
     * Serializable or Parcelable, so VersionInfo must remain one of these.
     */
    public static void gotoMainActivity(Context context, AppInitialEntity.VersionInfo versionInfo) {
        Intent intent = new Intent(context, FcMainActivity.class);
        intent.putExtra("upgrade_info", versionInfo);
        context.startActivity(intent);
    }

    /**
     * total_ticket is passed through unchanged as a string, alongside the user id under
     * "userphone".
     */
    public static void gotoContributeListActivity(Context context,String uid,String total_ticket) {
        Intent intent = new Intent(context, ContributionRankActivity.class);
        intent.putExtra("userphone",uid);
        intent.putExtra("total_ticket",total_ticket);
        context.startActivity(intent);
    }

    /**
     * Opens any activity class without extras, for screens that take no arguments.
     */
    public static void gotoSpecifiedActivity(Context context,Class<?> specifiedClass) {
        Intent intent = new Intent(context, specifiedClass);
        context.startActivity(intent);
    }

    /**
     * The URL and title go under "web_view_url" and "web_view_title".
     */
    public static void gotoWebViewActivity(Context context, String url,String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_view_url",url);
        bundle.putString("web_view_title",title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The attribute to edit is passed as an int under "attribute_value".
     */
    public static void gotoPersonalEditAttributeActivity(Context context,int attribute_value) {
        Intent intent = new Intent(context, PersonalEditAttributeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("attribute_value",attribute_value);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void gotoSearchActivity(Context context) {
        Intent intent = new Intent(context,SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * The selected package travels as the "good_entity" extra, which likewise needs a Serializable
     * or Parcelable type.
     */
    public static void gotoPayActivity(Context context, TopUpPackageEntity good_entity) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("good_entity", good_entity);
        context.startActivity(intent);
    }

    /**
     * is_follow and the target user id, under "userphone", go in a single Bundle.
     */
    public static void gotoFollowActivity(Context context, boolean isFollow, String targetuid) {
        Intent intent = new Intent(context, FollowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_follow", isFollow);
        bundle.putString("userphone", targetuid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the info screen with no extras.
     */
    public static void gotoInfoActivity(Context context) {
        context.startActivity(new Intent(context,InfoActivity.class));
    }
}
