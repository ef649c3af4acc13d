/*
 * Callbacks reporting whether a login attempt succeeded or failed.
 */
package com.jt.heydo.presenters.viewinface;

public interface LoginView extends MvpView {

    void loginSucc();

    void loginFail();

}
