/*
 * Cloud butler's update dialog. It adds nothing to AppUpdateDialog, so the labels, buttons and
 * downloaded-APK check all come from it.
 */
package com.dorsanix.cloudbutler.views;

import android.content.Context;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.view.AppUpdateDialog;

/**
 * 云管家的应用更新对话框，即组件库的 AppUpdateDialog。
 */
public class UpdateDialog extends AppUpdateDialog {
    public UpdateDialog(Context context, AppClientUpdateBean bean) {
        super(context, bean);
    }
}
