package com.jt.heydo.data.model_new;

import java.util.List;

/**
 * A page of the withdrawal record: the total withdrawn and the items.
 */
public class WithDrawRecordEntity {
    /** Total amount in yuan, as display text. */
    private String total;
    private List<WithdrawRecordItemEntity> results;

    public String getTotal() {
        return total;
    }

    public List<WithdrawRecordItemEntity> getResults() {
        return results;
    }
}
