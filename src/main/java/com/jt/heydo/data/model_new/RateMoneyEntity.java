package com.jt.heydo.data.model_new;

import com.jt.heydo.core.base.entity.BaseEntity;

/**
 * Reply to the ticket rate request: the most money (yuan) the sent ticket count can be withdrawn
 * as.
 */
public class RateMoneyEntity extends BaseEntity {
    private double money;

    public double getMoney() {
        return money;
    }
}
