/*
 * Adds a full-size loading overlay on top of an activity's window content and toggles its
 * visibility. initSplash must run first; before it runs, hiddenLoading does nothing.
 */
package com.norvinor.sdk.presenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.norvinor.sdk.floatBall.util.ResourceUtil;

/**
 * 界面上的加载遮罩
 */
public class SplashPresenter {
    private final Activity activity;
    private View loadingView;

    public SplashPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 把加载遮罩放到decorView上，先隐藏
     */
    public void initSplash(View decorView) {
        // Inflated with a null parent, so the layout root's own size attributes are ignored and
        // the MATCH_PARENT params below decide its size.
        loadingView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "aiwu_sdk_loading"), null);
        // Added last and hidden, so when shown it draws above the existing children. The cast
        // needs decorView to be a ViewGroup. Each call adds another overlay, and only the latest
        // one is toggled afterwards.
        loadingView.setVisibility(View.GONE);
        ((ViewGroup) decorView).addView(loadingView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param hidden true隐藏，false显示
     */
    public void hiddenLoading(boolean hidden) {
        if (loadingView != null) {
            loadingView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
