/*
 * A Handler on the main looper that forwards each message to one MessageCallback; messages that
 * arrive after the callback has been collected are ignored.
 */
package com.norvinor.sdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler，把消息交给创建它的回调；回调只被弱引用，界面关闭后不会被它留住
 */
public class ActivityHandler<T extends ActivityHandler.MessageCallback> extends Handler {

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<T> callback;

    public ActivityHandler(T callback) {
        // Binding to the main looper lets the handler be built on any thread while callbacks still
        // run on the main thread.
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null target means the callback was already collected.
        T target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
