/*
 * Shows a prompt on the main thread when a print job finds no print plugin. PrintPdfHandler is
 * bound to the main Looper and keeps only a weak reference to its Activity. On message what 0 it
 * logs msg.obj as the printer id and offers to open the system print settings; every other what
 * value is ignored.
 */
package com.dorsanix.client.component.utils.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 打印相关提示。
 */
public class PrintUtils {

    /**
     * 消息 0：未安装打印插件，提示用户安装并可前往打印设置。
     */
    public static class PrintPdfHandler extends Handler {
        /**
         * Weak, so a message still queued after the screen is destroyed does not keep the activity
         * alive; it is re-read on each message.
         */
        private final WeakReference<Activity> activityRef;

        public PrintPdfHandler(Activity activity) {
            // Bound to the main Looper whatever thread creates it, so handleMessage, and with it
            // the dialog, always runs on the UI thread.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            // A dialog needs a live window, so messages that arrive for a collected or finishing
            // activity are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == 0) {
                LogUtil.log("PrintUtils", "no printer plugin, printerId:" + msg.obj);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.txt_tips)
                        .setMessage(R.string.txt_printer_plugin_missing)
                        .setPositiveButton(R.string.txt_go_settings, (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_PRINT_SETTINGS);
                            // A device may have no activity for ACTION_PRINT_SETTINGS; the resolve
                            // check avoids ActivityNotFoundException, and the button then just
                            // closes the dialog.
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.txt_cancel, null)
                        .show();
            }
        }
    }
}
