package com.jt.heydo.data.model_new;

/**
 * Reply to the signature refresh: a new IM/AV user signature.
 */
public class SigRefresh {
    private String sig;

    public String getSig() {
        return sig;
    }
}
