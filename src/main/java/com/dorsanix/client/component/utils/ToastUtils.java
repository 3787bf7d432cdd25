/*
 * Static helpers that show toasts from the application context, keeping the latest one in TOAST so
 * a new standard or custom toast cancels the previous one. Custom toasts inflate a layout with an
 * icon and a message and fall back to a plain toast on failure, while showOnUiThread posts to an
 * activity's UI thread and leaves TOAST alone.
 */
package com.dorsanix.client.component.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;

/**
 * Description: 土司工具类
 */
public class ToastUtils {
    /**
     * Last toast shown; dismissToast and the next showText or showCustomToast cancel it, while
     * showTextLogin replaces it without cancelling.
     */
    private static Toast TOAST;

    private ToastUtils() {
        // Throwing here also blocks instantiation through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static void showText(String text) {
        // Null or empty text shows nothing.
        if (text != null && !"".equals(text))
            showText(DorsanixCloudApplication.getApplicationsContext(), text);
    }

    public static void showLongText(String text) {
        if (text != null && !"".equals(text))
            showText(DorsanixCloudApplication.getApplicationsContext(), text);
    }

    public static void dismissToast() {
        if (TOAST != null) {
            TOAST.cancel();
        }
    }

    /**
     * Exceptions, such as creating a toast on a thread without a Looper, are logged instead of
     * thrown.
     */
    public static void showText(Context context, final String text) {
        try {
            if (TOAST != null) {
                TOAST.cancel();
            }
            TOAST = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            TOAST.show();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("ToastUtils.showText() error: " + e.getMessage());
        }
    }

    public static void showTextLogin(final String text) {
        try {

            // Lifts the toast from the bottom by a quarter of the screen height; a 2000 px tall
            // screen gives an offset of 500.
            int offset_y = (int) (ScreenUtil.getScreenHeight(DorsanixCloudApplication.getApplicationsContext()) * 0.25);
            TOAST = Toast.makeText(DorsanixCloudApplication.getApplicationsContext(), text, Toast.LENGTH_SHORT);
            TOAST.setGravity(Gravity.BOTTOM, 0, offset_y);
            TOAST.show();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("ToastUtils.showTextLogin() error: " + e.getMessage());
        }
    }

    public static void showOnUiThread(final Activity activity, final String text) {
        if (activity == null)
            return;
        // Creating the toast on the UI thread lets callers use this from background threads.
        activity.runOnUiThread(() -> {
            try {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("ToastUtils.showOnUiThread() error: " + e.getMessage());
            }
        });
    }

    /**
     * 显示自定义Toast，默认图标
     */
    public static void showCustomToast(final String text) {
        showCustomToast(text, true);
    }

    /**
     * 显示自定义Toast，isVodType 为 false 时显示笑脸图标
     */
    public static void showCustomToast(final String text, boolean isVodType) {

        try {
            if (TOAST != null) {
                TOAST.cancel();
            }
            // Inflated with a null parent; the layout must contain img_tips and tv_msg.
            View toastRoot = LayoutInflater.from(DorsanixCloudApplication.getApplicationsContext()).inflate(R.layout.custom_toast, null);
            ImageView imgTips = toastRoot.findViewById(R.id.img_tips);
            // The default icon comes from the layout, and only the false case swaps in
            // icon_happy_face.
            if (!isVodType) {
                imgTips.setImageResource(R.drawable.icon_happy_face);
            }
            TextView textView = toastRoot.findViewById(R.id.tv_msg);
            textView.setText(text);
            TOAST = new Toast(DorsanixCloudApplication.getApplicationsContext());
            TOAST.setGravity(Gravity.CENTER, 0, 0);
            TOAST.setDuration(Toast.LENGTH_SHORT);
            TOAST.setView(toastRoot);
            TOAST.show();
        } catch (Exception e) {
            LogUtil.log("ToastUtils.showCustomToast() error:" + e.getMessage());
            // Falls back to a plain short toast, which shows nothing for null or empty text.
            showText(text);
        }

    }
}
