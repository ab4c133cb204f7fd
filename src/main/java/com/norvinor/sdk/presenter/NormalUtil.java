/*
 * Static helpers with no shared state, so each call stands alone. The toast helper moves work to
 * the main looper, the app-info lookup turns a missing package into null, and the device
 * identifier is rebuilt from Build fields on each call.
 */
package com.norvinor.sdk.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norvinor.sdk.floatBall.util.ResourceUtil;

import java.util.UUID;

/**
 * 常用工具
 */
public class NormalUtil {

    /**
     * Whitespace-only counts as empty: "  " is empty and " a " is not. Null is treated as empty
     * rather than throwing.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * 可在任何线程调用，提示总在主线程显示
     */
    public static void showToast(final Context context, final String text) {
        // Each call makes a new Handler on the main looper, so a toast requested from a network
        // callback thread still shows. The context and text are captured when the Runnable is
        // posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 宿主应用的信息，带manifest中的meta-data；找不到时为null
     */
    public static ApplicationInfo getAppInfo(Context context) {
        try {
            // GET_META_DATA is what fills ApplicationInfo.metaData; without the flag that field
            // would be null for callers reading meta-data keys.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 由设备的Build信息得出的设备标识，同一台设备总是相同
     */
    public static String getUniquePsuedo() {
        // The seven Build strings are joined in a fixed order and hashed into a name-based UUID.
        // The result depends on no permission or stored value, only on those fields.
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }

    /**
     * 确定/取消对话框
     */
    public static void showCustomDialog(Context context, String title, String message,
                                        String okText, DialogInterface.OnClickListener okListener,
                                        String cancelText, DialogInterface.OnClickListener cancelListener,
                                        boolean cancelable, boolean canceledOnTouchOutside,
                                        DialogInterface.OnCancelListener onCancelListener,
                                        DialogInterface.OnDismissListener onDismissListener) {
        // The theme comes from the style named myCorDialog1 in the host package; if that style is
        // missing, the id is 0 and the builder falls back to the default alert theme.
        AlertDialog dialog = new AlertDialog.Builder(context, ResourceUtil.getStyleId(context, "myCorDialog1"))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .setCancelable(cancelable)
                .setOnCancelListener(onCancelListener)
                .setOnDismissListener(onDismissListener)
                .create();
        // Builder has no touch-outside option, so it is set on the built dialog. Passing true here
        // also makes the dialog cancelable even when cancelable was false.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
