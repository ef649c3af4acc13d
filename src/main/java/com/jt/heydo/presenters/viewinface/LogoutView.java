/*
 * Callbacks reporting whether a logout attempt succeeded or failed.
 */
package com.jt.heydo.presenters.viewinface;

public interface LogoutView extends MvpView {

    void logoutSucc();

    void logoutFail();
}
