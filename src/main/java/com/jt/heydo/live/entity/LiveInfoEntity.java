/*
 * Carries a single sys_info string on top of the BaseEntity fields.
 */
package com.jt.heydo.live.entity;

import com.jt.heydo.core.base.entity.BaseEntity;

public class LiveInfoEntity extends BaseEntity {
    /**
     * 系统消息
     */
	public String sys_info;
}
