/*
 * Callback for a text request: HTTP status and body, or the exception.
 */
package com.norvinor.sdk.httplister;

/**
 * 字符串结果的网络请求回调，在请求线程上调用
 */
public interface HttpResultLister {
    void Success(int statusCode, String result);

    void Error(Exception ex);
}
