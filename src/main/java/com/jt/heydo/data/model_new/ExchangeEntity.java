package com.jt.heydo.data.model_new;

/**
 * One item of the exchange list ("results", Dao.getExchangeList). No member is read anywhere.
 */
public class ExchangeEntity {
}
