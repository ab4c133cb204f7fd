/*
 * Receives the new value after a profile edit succeeds; RefreshRealName carries none.
 */
package com.norvinor.sdk.httplister;

/**
 * 个人中心的修改结果回调，在主线程上调用
 */
public interface UserCenterLister {
    void RefreshNickName(String nickName);

    void RefreshUserAccount(String account);

    void RefreshRealName();

    void RefreshBindMobile(String mobile);
}
