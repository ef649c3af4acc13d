/*
 * Base type for the helpers; each subclass must implement the onDestory teardown hook.
 */
package com.jt.heydo.presenters;

/**
 * Presenter,切断View与Model的联系
 */

public abstract class Presenter {

    public abstract void onDestory();
}
