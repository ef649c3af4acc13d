package com.jt.heydo.data.model_new;

/**
 * A created payment order ("data" of the pay reply).
 */
public class PayOrderEntity {
    /**
     * WeChat PayReq fields as a query string: appid, partnerid, prepayid, noncestr, timestamp,
     * package, sign.
     */
    private String pay_params;

    public String getPayParams() {
        return pay_params;
    }
}
