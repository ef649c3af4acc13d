// Working replacement for the Tencent IM SDK (in-process, memory only): the account a session logs in with.
package com.tencent;

/**
 * Only the identifier matters here: it names the user whose conversations a session sees.
 */
public class TIMUser {

    private String accountType;
    private String appIdAt3rd;
    private String identifier;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
        this.appIdAt3rd = appIdAt3rd;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
