package com.norvinor.sdk.presenter;

/**
 * STAND-IN for the SDK's sign-in flow, which is not part of this project. The real presenter
 * takes the player back to the login screen; this one only counts and logs each hand-off, so that
 * the user centre can run and its hand-offs can be seen.
 */
public class LoginPresenter {
    private static final LoginPresenter instance = new LoginPresenter();
    private int logoutCount;

    public static LoginPresenter getInstance() {
        return instance;
    }

    /**
     * 退出到登录界面
     */
    public synchronized void LogoutForUserCenter() {
        logoutCount++;
        System.out.println("LoginPresenter stand-in: back to the login screen");
    }

    public synchronized int getLogoutCount() {
        return logoutCount;
    }
}
