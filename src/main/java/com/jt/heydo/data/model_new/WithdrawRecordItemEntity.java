package com.jt.heydo.data.model_new;

/**
 * One withdrawal in the record.
 */
public class WithdrawRecordItemEntity {
    /** Amount in yuan, as display text. */
    private String money;
    /** Display text, compared with the "fail" string. */
    private String status;
    /** Seconds. */
    private long withdraw_time;

    public String getMoney() {
        return money;
    }

    public String getStatus() {
        return status;
    }

    public long getWithdraw_time() {
        return withdraw_time;
    }
}
