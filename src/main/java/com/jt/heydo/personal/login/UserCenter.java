/*
 * Stores profile fields, tokens, an identify flag and the login type in the FILE_GENERIC
 * preferences file. Each setter updates its field and commits synchronously. Getters reread the
 * preferences on every call, so values survive restarts and reflect writes made through other
 * instances. Missing keys yield "", or "0" for the identify flag. saveUserInfo writes a whole
 * UserAccount at once, and isLogin is derived only from the stored login type.
 */
package com.jt.heydo.personal.login;

import android.content.Context;
import android.content.SharedPreferences;

public class UserCenter {
    public static final String PRE_USER_ID_KEY = "pre_user_id";
    public static final String PRE_USER_NAME_KEY = "pre_user_name";
    public static final String PRE_NICK_NAME_KEY = "pre_nick_name";
    private static final String PRE_USER_ICON_KEY = "pre_user_icon";
    public static final String PRE_USER_PASSWORD_KEY ="pre_user_password";
    private static final String PRE_IDENTIFY_KEY ="pre_is_identify";
    public static final String PRE_USER_OSS_TOKEN_KEY ="pre_user_oss_token";
    public static final String PRE_USER_TV_TOKEN_KEY ="pre_user_tv_token";
    public static boolean isCommentLogin =false;
    private SharedPreferences mSharePre;
    private String id;
    private String userName;
    private String userIcon;
    private String OSS_TOKEN;
    private String TV_TOKEN;
    private String nickName;
    public static final String LOGIN_STATUS = "is_login";
    public static final String LOGIN_STATUS_CHANGE_ACTION = "com.lesports.glivesports.login.status";
    public static final String LOGIN_SIGN_CHANGE_ACTION = "com.lesports.glivesports.login.sign";

    public static  final String PRE_LOGIN_TYPE ="pre_login_type";

    public static final String FILE_GENERIC = "lesports-generic";

    public static final String LOGIN_SIGN_INFO = "login_sign_info";

    public String getNickName() {
        nickName = mSharePre.getString(PRE_NICK_NAME_KEY, "");
        return nickName;
    }

    /**
     * Every instance opens the same private preferences file, so all instances share one stored
     * state.
     */
    public UserCenter(Context context) {
        mSharePre = context.getSharedPreferences(FILE_GENERIC, Context.MODE_PRIVATE);
    }

    public String getOSS_TOKEN() {
        OSS_TOKEN = mSharePre.getString(PRE_USER_OSS_TOKEN_KEY, "");
        return OSS_TOKEN;
    }

    public void setOSS_TOKEN(String OSS_TOKEN) {
        this.OSS_TOKEN = OSS_TOKEN;
        // commit() writes to disk synchronously on the calling thread. The same pattern is used by
        // every setter here.
        mSharePre.edit().putString(PRE_USER_OSS_TOKEN_KEY, OSS_TOKEN).commit();
    }

    public String getTV_TOKEN() {
        TV_TOKEN = mSharePre.getString(PRE_USER_TV_TOKEN_KEY, "");
        return TV_TOKEN;
    }

    public void setTV_TOKEN(String TV_TOKEN) {
        this.TV_TOKEN = TV_TOKEN;
        mSharePre.edit().putString(PRE_USER_TV_TOKEN_KEY, TV_TOKEN).commit();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        mSharePre.edit().putString(PRE_NICK_NAME_KEY, nickName).commit();
    }

    /**
     * Each getter overwrites its cached field with the stored value, so the field is only as
     * current as the last getter or setter call.
     */
    public String getId() {
        id = mSharePre.getString(PRE_USER_ID_KEY, "");
        return id;
    }

    public void setId(String id) {
        this.id = id;
        mSharePre.edit().putString(PRE_USER_ID_KEY, id).commit();
    }

    public String getUserName() {
        userName = mSharePre.getString(PRE_USER_NAME_KEY, "");
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        mSharePre.edit().putString(PRE_USER_NAME_KEY, userName).commit();;
    }

    public String getUserIcon() {
        userIcon = mSharePre.getString(PRE_USER_ICON_KEY, "");
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
        mSharePre.edit().putString(PRE_USER_ICON_KEY, userIcon).commit();
    }

    private String password;
    private String  isIdentify;
    // The password is kept in memory only; none is left in the preferences file.
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        // Also deletes any value already stored under PRE_USER_PASSWORD_KEY.
        mSharePre.edit().remove(PRE_USER_PASSWORD_KEY).commit();
    }

    public String getIsIdentify() {
        // "0" is returned when the flag was never stored.
        isIdentify = mSharePre.getString(PRE_IDENTIFY_KEY, "0");
        return isIdentify;
    }

    public void setIsIdentify(String isIdentify) {
        this.isIdentify = isIdentify;
        mSharePre.edit().putString(PRE_IDENTIFY_KEY, isIdentify).commit();
    }



    /**
     * Stores explicit ints (UNLOGIN 0, LE_LOGIN 1, THIRD_LOGIN 2) rather than ordinals, so
     * reordering the enum does not change stored values. A null loginType throws
     * NullPointerException at the switch.
     */
    public void setLoginType(LoginType loginType){
        switch (loginType) {
            case UNLOGIN:
                mSharePre.edit().putInt(PRE_LOGIN_TYPE,0).commit();
                break;
            case LE_LOGIN:
                mSharePre.edit().putInt(PRE_LOGIN_TYPE,1).commit();
                break;
            case THIRD_LOGIN:
                mSharePre.edit().putInt(PRE_LOGIN_TYPE,2).commit();
                break;
            default:
                mSharePre.edit().putInt(PRE_LOGIN_TYPE,0).commit();
                break;
        }
    }

    /**
     * getUserProfile() is called four times, so it must not return null. Each setter commits
     * separately, and the login type is written last, so isLogin turns true only after the profile
     * and tokens are stored.
     */
    public void saveUserInfo(UserAccount account,String userPassword,LoginType type){
        setId(account.getUserProfile().getUserID());
        setUserName(account.getUserProfile().getUsername());
        setUserIcon(account.getUserProfile().getAvatarUrl());
        setNickName(account.getUserProfile().getNickname());
        setPassword(userPassword);
        setOSS_TOKEN(account.getOssToken());
        setTV_TOKEN(account.getTvToken());
        setLoginType(type);
    }

    /**
     * An absent key reads as 0 and an unknown value falls back to UNLOGIN. For example, a stored 7
     * gives UNLOGIN.
     */
    public LoginType getLoginType(){
        LoginType loginType = LoginType.UNLOGIN;
        int typeInt =mSharePre.getInt(PRE_LOGIN_TYPE,0);
        switch (typeInt) {
            case 0:
                loginType = LoginType.UNLOGIN;
                break;
            case 1:
                loginType =LoginType.LE_LOGIN;
                break;
            case 2:
                loginType = LoginType.THIRD_LOGIN;
                break;
            default:
                loginType = LoginType.UNLOGIN;
                break;
        }
        return loginType;
    }


    /**
     * True only when the stored type is 1 or 2.
     */
    public boolean isLogin(){
        return getLoginType() != LoginType.UNLOGIN;
    }


    /**
     * 登录方式，存储值：
     *  UNLOGIN :0
     *  LE_LOGIN :1
     *  THIRD_LOGIN:2
     */
    public enum LoginType{
        UNLOGIN,LE_LOGIN,THIRD_LOGIN
    }


	
}
