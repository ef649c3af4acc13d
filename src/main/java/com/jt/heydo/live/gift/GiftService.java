/*
 * Holds the app-wide gift catalogue in memory. getGiftListFromServer empties the three lists,
 * sends a signed GET for the gift list, and on success parses the reply with Dao and puts each
 * gift into flowerList or nFlowerList according to is_flower(). The getters return the live list
 * objects, so callers see them fill only after the response arrives. On failure the lists stay
 * empty and only a log line is written.
 */
package com.jt.heydo.live.gift;

import android.content.Context;

import com.f1llib.interfaces.IResponseCallBack;
import com.f1llib.requestdata.FProtocol;
import com.f1llib.requestdata.RequestHelper;
import com.f1llib.utils.LogUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.utils.Util;
import com.jt.heydo.data.dao.Dao;
import com.jt.heydo.live.gift.enity.GiftEntity;
import com.jt.heydo.uitl.SignatureGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftService {

    private static GiftService giftService;

    public List<GiftEntity> giftEntityList = new ArrayList<>();

    //花的礼物集合
    public List<GiftEntity> flowerList = new ArrayList<>();
    //不是花的礼物集合
    public List<GiftEntity> nFlowerList = new ArrayList<>();

    private GiftService() {
    }

    public static GiftService getInstance() {
        if (giftService == null) {
            giftService = new GiftService();
        }
        return giftService;
    }

    public void getGiftListFromServer(Context context) {
        giftEntityList.clear();
        flowerList.clear();
        nFlowerList.clear();
        //获取当前的时间戳
        String _t_ = String.valueOf(HeydoApplication.instance.getServerTimeStamp() + (System.currentTimeMillis() / 1000 - HeydoApplication.instance.getLocalTimeStamp()));
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("guid", Util.getGuid());
        // The signature covers the method, the URL template, guid and _t_; the same guid and _t_
        // are formatted into the path at the end, so the two must stay in step.
        String _s_ = SignatureGenerator.generateSignature("GET", Const.FcUrls.URL_GET_GIFT_LIST,hashMap ,_t_);
        RequestHelper requestHelper = new RequestHelper(context, new IResponseCallBack() {
            @Override
            public void resultDataSuccess(int requestCode, String data) {
                //获取礼物列表成功
                giftEntityList = Dao.getGiftList(data);

                for (int i = 0; i < giftEntityList.size(); i++) {
                    if (giftEntityList.get(i).is_flower()) {
                        flowerList.add(giftEntityList.get(i));
                    } else {
                        nFlowerList.add(giftEntityList.get(i));
                    }
                }
            }

            @Override
            public void resultDataMistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String errorMessage) {
                //获取礼物列表失败
                LogUtil.e("DebugTag", "gift fail");
            }
        });

        requestHelper.getNewTaskBuilder().setPath(String.format(Const.FcUrls.URL_GET_GIFT_LIST,Util.getGuid(),_t_,_s_)).setMethod(FProtocol.HttpMethod.GET).build().execute();
    }

    public List<GiftEntity> getGiftList() {
        return giftEntityList;
    }

    public List<GiftEntity> getFlowerList() {
        return flowerList;
    }

    public List<GiftEntity> getNFlowerList() {
        return nFlowerList;
    }
}
