/*
 * Empty class with no fields or methods, holding no state.
 */
package com.jt.heydo.core.base.entity;

public class BaseEntity_1 {
      }
