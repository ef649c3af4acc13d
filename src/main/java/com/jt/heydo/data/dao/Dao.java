/*
 * Turns JSON response text into model objects through static methods that share one Gson instance
 * built by GsonObjectDeserializer. Each method either hands the whole text to Gson or first opens
 * it with org.json, takes the value under one key such as data, results, users or banners, and
 * parses that inner text into a single entity or a list. Most wrap parsing in a try block, log or
 * print the error and return null. Five have no try block, so their parse errors reach the caller,
 * and getGiftList and getUploadImageSignInfo fall back to an empty list or empty string instead of
 * null. No other state is shared, so calls need no order.
 */
package com.jt.heydo.data.dao;

import com.f1llib.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jt.heydo.core.update.entity.UpdateInfo;
import com.jt.heydo.data.json.GsonObjectDeserializer;
import com.jt.heydo.data.model.SMSEntity;
import com.jt.heydo.data.model_new.AppInitialEntity;
import com.jt.heydo.data.model_new.Banner;
import com.jt.heydo.data.model_new.ExchangeEntity;
import com.jt.heydo.data.model_new.LiveEntity;
import com.jt.heydo.data.model_new.NextLevelEntity;
import com.jt.heydo.data.model_new.PayOrderEntity;
import com.jt.heydo.data.model_new.RateMoneyEntity;
import com.jt.heydo.data.model_new.SigRefresh;
import com.jt.heydo.data.model_new.TopUpPackageEntity;
import com.jt.heydo.data.model_new.UserEntity;
import com.jt.heydo.data.model_new.UserInfo;
import com.jt.heydo.data.model_new.WithDrawRecordEntity;
import com.jt.heydo.data.model_new.WithdrawEntity;
import com.jt.heydo.live.entity.LiveInfoEntity;
import com.jt.heydo.live.entity.MsgEntity;
import com.jt.heydo.live.entity.RoomContributeEntity;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.jt.heydo.message.entity.InfoEntity;
import com.jt.heydo.message.entity.PMEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理json数据,并生成业务对象.
 */
public class Dao {

    /**
     * Every method parses through this instance. Because the field is public and not final,
     * replacing it changes how all of them parse. Gson keeps no per-call state, so concurrent
     * calls may share it.
     */
    public static Gson gson = GsonObjectDeserializer.produceGson();
    private static String TAG = Dao.class.getSimpleName();

    /**
     * 版本更新
     *
     * @param content json字符串
     * @return UpdateInfo 实例
     */
    public static UpdateInfo getUpdateInfo(String content) {
        UpdateInfo info = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The parameter is reused to hold the text under data, which Gson parses next. A
            // missing data key throws JSONException, which is caught below, and the method returns
            // null.
            content = jsonObject.getString("data");
            // The anonymous TypeToken subclass carries the target type at runtime. Only
            // JSONException is caught here, so a Gson error such as JsonSyntaxException, which is
            // a RuntimeException, propagates to the caller instead of yielding null.
            info = gson.fromJson(content, new TypeToken<UpdateInfo>() {
            }.getType());
        } catch (JSONException je) {
            LogUtil.e(TAG, "error json getUpdateInfo" + je);
        }
        return info;
    }

    /**
     * 用户账户信息
     *
     * @param content json字符串
     * @return UserInfo 实例
     */
    public static UserInfo getUserAccount(String content) {
        UserInfo info = null;
        try {
            // The whole text is the object, with no wrapper key. Any exception is only printed to
            // the stack trace, not sent to LogUtil, and null is returned.
            info = gson.fromJson(content, new TypeToken<UserInfo>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 幻灯广告
     *
     * @param content json字符串
     * @return ArrayList<Banner> 实例
     */
    public static ArrayList<Banner> getBanner(String content) {
        ArrayList<Banner> list = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Example: {"banners":[{...},{...}]} gives the array text, and Gson yields a
            // two-element list. {"data":[]} has no banners key, so getString throws, the catch
            // logs it, and the method returns null.
            content = jsonObject.getString("banners");
            // The requested type is List, and Gson builds an ArrayList for it by default, so the
            // assignment to ArrayList holds. Any exception, including one from Gson, is caught,
            // and the result stays null.
            list = gson.fromJson(content, new TypeToken<List<Banner>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getBanner" + e);
        }
        return list;
    }

    /**
     * 直播列表
     *
     * @param content json字符串
     * @return ArrayList<LiveEntity> 实例
     */
    public static ArrayList<LiveEntity> getLives(String content) {
        ArrayList<LiveEntity> list = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // This follows the same steps as getUpdateInfo, but the catch takes every Exception,
            // so a Gson error here also ends in null.
            content = jsonObject.getString("data");
            list = gson.fromJson(content, new TypeToken<List<LiveEntity>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getLives" + e);
        }
        return list;
    }

    /**
     * 直播信息
     *
     * @param content json字符串
     * @return LiveEntity 实例
     */
    public static LiveEntity getLive(String content) {
        LiveEntity entity = null;
        try {
            // The whole text is parsed as one entity, unlike getLives, which first unwraps data.
            entity = gson.fromJson(content, new TypeToken<LiveEntity>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getLive" + e);
        }
        return entity;
    }

    /**
     * 用户列表
     *
     * @param content json字符串
     * @return ArrayList<UserEntity> 实例
     */
    public static ArrayList<UserEntity> getUsers(String content) {
        ArrayList<UserEntity> list = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Users come under results here, while getFriends reads friends and getRoomMemberInfo
            // reads data, all into the same UserEntity list type.
            content = jsonObject.getString("results");
            list = gson.fromJson(content, new TypeToken<List<UserEntity>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getUsers" + e);
        }
        return list;
    }

    /**
     * 好友列表
     *
     * @param content json字符串
     * @return ArrayList<UserEntity> 实例
     */
    public static ArrayList<UserEntity> getFriends(String content) {
        ArrayList<UserEntity> list = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            content = jsonObject.getString("friends");
            list = gson.fromJson(content, new TypeToken<List<UserEntity>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getFriends" + e);
        }
        return list;
    }

    /**
     * 刷新签名
     *
     * @param content json字符串
     * @return SigRefresh 实例
     */
    public static SigRefresh getSigRefresh(String content) {
        SigRefresh refresh = null;
        try {
            // A failure is both printed as a stack trace and logged, and the caller gets null.
            refresh = gson.fromJson(content, new TypeToken<SigRefresh>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "error json getSigRefresh " + e);
        }
        return refresh;
    }

    /**
     * 用户信息
     *
     * @param content json字符串
     * @return UserEntity 实例
     */
    public static UserEntity getUserInfo(String content) {
        UserEntity entity = null;
        try {
            entity = gson.fromJson(content, new TypeToken<UserEntity>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "error json getUserInfo " + e);
        }
        return entity;
    }

    /**
     * 得到消息列表
     *
     * @param content json字符串
     * @return List<InfoEntity> 实例
     */
    public static List<InfoEntity> getInfoList(String content) {
        List<InfoEntity> list = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            content = jsonObject.getString("data");
            list = gson.fromJson(content, new TypeToken<List<InfoEntity>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getInfoList " + e);
        }
        return list;
    }

    /**
     * 私信列表
     *
     * @param content json字符串
     * @return List<PMEntity> 实例
     */
    public static List<PMEntity> getPMList(String content) {
        List<PMEntity> list = null;
        try {
            // The text itself must be a JSON array, because Gson reads it with no org.json step or
            // wrapper key.
            list = gson.fromJson(content, new TypeToken<List<PMEntity>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getPMList " + e);
        }
        return list;
    }

    /**
     * 充值界面包信息
     *
     * @param content json字符串
     * @return List<TopUpPackageEntity> 实例
     */
    public static List<TopUpPackageEntity> getTopUpPackageList(String content) {
        List<TopUpPackageEntity> list = null;

        try {
            JSONObject jsonObject = new JSONObject(content);
            content = jsonObject.getString("results");
            // A failure, including a missing results key, is only printed as a stack trace, not
            // logged through LogUtil, and the result stays null.
            list = gson.fromJson(content, new TypeToken<List<TopUpPackageEntity>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 兑换类型 及 所需数量
     *
     * @param content json字符串
     * @return List<ExchangeEntity> 实例
     */
    public static List<ExchangeEntity> getExchangeList(String content) {
        List<ExchangeEntity> list = null;

        try {
            JSONObject jsonObject = new JSONObject(content);
            content = jsonObject.getString("results");
            // This uses the same results unwrapping and printed-only error handling as
            // getTopUpPackageList.
            list = gson.fromJson(content, new TypeToken<List<ExchangeEntity>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 获取支付订单接口
     *
     * @param content json字符串
     * @return PayOrderEntity 实例
     */
    public static PayOrderEntity getPayOrder(String content) {
        PayOrderEntity payOrder = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            content = jsonObject.getString("data");
            // The order fields sit under data, so text without that key returns null rather than
            // an empty order.
            payOrder = gson.fromJson(content, new TypeToken<PayOrderEntity>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getPayOrder" + e);
        }
        return payOrder;
    }

    /**
     * 获取下一等级信息
     *
     * @param content json字符串
     * @return NextLevelEntity 实例
     */
    public static NextLevelEntity getNextLevelInfo(String content) {
        NextLevelEntity entity = null;
        try {
            // The whole text is parsed with no key, so every field of NextLevelEntity must appear
            // at the top level.
            entity = gson.fromJson(content, new TypeToken<NextLevelEntity>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getNextLevelInfo " + e);
        }
        return entity;
    }

    /**
     * 获取房间成员
     *
     * @param content json字符串
     * @return List<UserEntity> 实例
     */
    public static List<UserEntity> getRoomMemberInfo(String content) {
        List<UserEntity> list = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Room members come under data and are parsed into the same element type that getUsers
            // and getFriends use.
            content = jsonObject.getString("data");
            list = gson.fromJson(content, new TypeToken<List<UserEntity>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getMemberInfo " + e);
        }
        return list;
    }

    /**
     * 获取图片空间签名
     *
     * @param content json字符串
     * @return String 实例
     */
    public static String getUploadImageSignInfo(String content) {
        // The variable starts empty, so any failure, including a missing sign key, returns an
        // empty string rather than null. Callers should check for emptiness, not null.
        String sign = "";
        try {
            JSONObject jsonObject = new JSONObject(content);
            sign = jsonObject.getString("sign");
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getUploadImageSignInfo" + e);
        }
        return sign;
    }

    /**
     * Reads the "users" array as UserEntity. getRoomContributeRankList reads the same key into
     * RoomContributeEntity.
     */
    public static ArrayList<UserEntity> getContributionRankList(String content) {
        ArrayList<UserEntity> list = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            content = jsonObject.getString("users");
            list = gson.fromJson(content, new TypeToken<List<UserEntity>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getUsers" + e);
        }
        return list;
    }


    public static ArrayList<RoomContributeEntity> getRoomContributeRankList(String content) {
        ArrayList<RoomContributeEntity> list = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            content = jsonObject.getString("users");
            list = gson.fromJson(content, new TypeToken<List<RoomContributeEntity>>() {
            }.getType());
        } catch (Exception e) {
            // The log text matches getUsers and getContributionRankList, so failures of these
            // three readers look alike in logs.
            LogUtil.e(TAG, "error json getUsers" + e);
        }
        return list;
    }

    /**
     * 获取应用初始化信息
     *
     * @param content json字符串
     * @return AppInitialEntity 实例
     */
    public static AppInitialEntity getAppInitial(String content) {
        AppInitialEntity entity = null;
        try {
            // Any parse error is logged and gives null, so callers must handle a missing initial
            // configuration.
            entity = gson.fromJson(content, new TypeToken<AppInitialEntity>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getAppInitial " + e);
        }
        return entity;
    }

    /**
     * 获取聊天消息
     *
     * @param content json字符串
     * @return MsgEntity 实例
     */
    public static MsgEntity getMsgEntity(String content) {
        // There is no try block, so malformed text throws from Gson straight to the caller. Null
        // input gives null back.
        return gson.fromJson(content, new TypeToken<MsgEntity>() {
        }.getType());
    }

    /**
     * 获取礼物
     *
     * @param content json字符串
     * @return GiftEntity 实例
     */
    public static GiftEntity getGiftEntity(String content) {
        // Like getMsgEntity, this catches nothing, so a bad gift payload throws to the caller.
        return gson.fromJson(content, new TypeToken<GiftEntity>() {
        }.getType());
    }

    /**
     * 获取礼物列表
     */
    public static List<GiftEntity> getGiftList(String content) {

        // The list starts empty, so a JSONException from a bad outer object or a missing results
        // key leaves the caller an empty list instead of null.
        List<GiftEntity> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            content = jsonObject.getString("results");
            // Only JSONException is caught, so a Gson error here propagates. For example,
            // {"results":[{...}]} yields a one-element list, while {"data":[]} returns the empty
            // list set above.
            list = gson.fromJson(content, new TypeToken<List<GiftEntity>>() {
            }.getType());
        } catch (JSONException e) {
            LogUtil.e(TAG, "get GiftList error " + e.toString());
        }


        return list;
    }

    public static WithdrawEntity getWithdrawResult(String content) {
        WithdrawEntity entity = null;
        try {
            // The whole text is parsed as WithdrawEntity. Any error is logged and the result is
            // null.
            entity = gson.fromJson(content, new TypeToken<WithdrawEntity>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG, "error json getWithdrawResult " + e);
        }
        return entity;
    }

    public static RateMoneyEntity getTicketRateMoney(String content) {
        RateMoneyEntity entity = null;
        try {
            entity = gson.fromJson(content, new TypeToken<RateMoneyEntity>() {
            }.getType());
        } catch (Exception e) {
            // The log text names getWithdrawResult, so failures here and there look alike in logs.
            LogUtil.e(TAG, "error json getWithdrawResult " + e);
        }
        return entity;
    }

    public static WithDrawRecordEntity getWithdrawRecord(String content) {
        // There is no try block, so Gson errors reach the caller directly.
        return gson.fromJson(content, new TypeToken<WithDrawRecordEntity>() {
        }.getType());
    }

    public static SMSEntity getSmsEntity(String content) {
        // Parse errors are not caught here either, so they reach the caller.
        return gson.fromJson(content, new TypeToken<SMSEntity>() {
        }.getType());
    }

    public static LinkedList<UserEntity> getRobotList(String content){
        LinkedList<UserEntity> list=null;
        try{
            JSONObject jsonObject = new JSONObject(content);
            content = jsonObject.getString("data");
            // Asking for LinkedList directly makes Gson build a LinkedList, which matches the
            // return type. A missing data key or a parse error is logged and gives null.
            list=gson.fromJson(content,new TypeToken<LinkedList<UserEntity>>(){}.getType());
        }catch (Exception e){
            LogUtil.e(TAG,"error json getRobotList"+e);
        }
        return list;
    }

    public static LiveInfoEntity getLiveInfo(String content) {
        // This catches nothing, so malformed live info throws to the caller, as in getMsgEntity.
        return gson.fromJson(content, new TypeToken<LiveInfoEntity>() {
        }.getType());
    }
}
