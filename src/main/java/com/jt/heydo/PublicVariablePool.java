/*
 * Static values shared app-wide; FirstActicity sets isAppInit after init succeeds.
 */
package com.jt.heydo;

public class PublicVariablePool {


    /**
     * 当前正在私聊的对象的id
     */
    public static String IMConversationPeer_UID = "";

	public static boolean isAppInit = false;
}
