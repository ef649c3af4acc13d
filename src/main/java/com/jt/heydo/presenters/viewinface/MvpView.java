package com.jt.heydo.presenters.viewinface;

/**
 * MVPView
 * <p>
 * Action: Display application data in the UI and respond to user actions.
 */
public interface MvpView {
}
