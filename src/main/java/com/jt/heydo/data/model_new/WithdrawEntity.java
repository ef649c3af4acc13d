package com.jt.heydo.data.model_new;

import com.jt.heydo.core.base.entity.BaseEntity;

/**
 * Reply to a withdrawal request; desc explains a failure.
 */
public class WithdrawEntity extends BaseEntity {
    private String desc;

    public String getDesc() {
        return desc;
    }
}
