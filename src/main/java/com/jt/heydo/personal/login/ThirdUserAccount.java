/*
 * Holds the values from one third-party OAuth login: the platform's access token, its open id and
 * the source code that HeydoLoginFootActivity assigns per platform.
 */
package com.jt.heydo.personal.login;

import com.jt.heydo.core.base.entity.BaseEntity;

import java.io.Serializable;

/**
 * 第三方信息类
 */
public class ThirdUserAccount extends BaseEntity implements Serializable{

    private static final long serialVersionUID = 1748287779555308421L;
    public String user_key;
	public String openid;
    public String source;

    @Override
    public String toString() {
        return "ThirdUserAccount" +
                "{" +
                ", user_key='" + user_key + '\'' +
                ", openid='" + openid + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}
