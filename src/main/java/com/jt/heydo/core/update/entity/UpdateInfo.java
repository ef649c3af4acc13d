package com.jt.heydo.core.update.entity;

/**
 * The "data" object of the old update check (Dao.getUpdateInfo). No member is read anywhere.
 */
public class UpdateInfo {
}
