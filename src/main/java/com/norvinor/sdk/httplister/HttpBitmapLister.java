/*
 * Callback pair for a bitmap download: success or the failure.
 */
package com.norvinor.sdk.httplister;

import android.graphics.Bitmap;

/**
 * 图片下载回调，在请求线程上调用
 */
public interface HttpBitmapLister {
    void Success(Bitmap bitmap);

    void Error(Exception ex);
}
