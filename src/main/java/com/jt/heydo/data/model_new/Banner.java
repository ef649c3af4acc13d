package com.jt.heydo.data.model_new;

/**
 * One item of the "banners" array (Dao.getBanner). No member is read anywhere.
 */
public class Banner {
}
