/*
 * Keeps the logged-in uid as a process-wide singleton, both in memory and in the "local_data"
 * preferences under the key "userphone". isLogin reads only the in-memory copy, so it returns
 * false until getUserIdFromSp or writeUserInfoToSp has run in this process. clearLoginInfo wipes
 * both the file and the cached value.
 */
package com.jt.heydo.personal.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 *  用于登陆账号的校验
 */
public class HeydoLoginHelper {
    private static HeydoLoginHelper heydoLoginHelper;
    private String _uid;


    private HeydoLoginHelper(){

    }

    /**
     * Created lazily on the first call.
     */
    public static HeydoLoginHelper getInstance(){
        if (heydoLoginHelper==null){
            heydoLoginHelper = new HeydoLoginHelper();
        }
        return heydoLoginHelper;
    }

    /**
     * check userId in SharedPreferences
     */
    public String getUserIdFromSp(Context context) {
        SharedPreferences loginSp = context.getSharedPreferences("local_data", Context.MODE_APPEND);
        // A missing key yields "", which isLogin treats as not logged in.
        _uid = loginSp.getString("userphone", "");
        return _uid;
    }


    /**
     * save userInfo to SharedPreferences
     * @param _uid
     */
    public void writeUserInfoToSp(Context context,String _uid) {
        SharedPreferences loginSp = context.getSharedPreferences("local_data", Context.MODE_APPEND);
        loginSp.edit().putString("userphone", _uid).commit();
        this._uid = _uid; //save uid to memory
    }


    /**
     * 用户是否登录
     */
    public boolean isLogin(){
        return !TextUtils.isEmpty(_uid);
    }

    /**
     * 显示快登页面
     * @param context
     */
    public void showLoginLayout(Context context){
        Intent intent = new Intent(context,HeydoLoginFootActivity.class);
        context.startActivity(intent);
    }

    /**
     * 清除账号信息
     */
    public void clearLoginInfo(Context context){
        SharedPreferences loginSp = context.getSharedPreferences("local_data", Context.MODE_APPEND);
        // clear() removes every key in "local_data", not only the uid.
        loginSp.edit().clear().commit();
        _uid = null;
    }

}
