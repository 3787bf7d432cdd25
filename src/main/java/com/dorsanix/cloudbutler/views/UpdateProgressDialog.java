/*
 * Adds nothing to AppUpdateProgressDialog: show() still downloads the APK, shows progress and
 * opens the installer. It takes an Activity because the parent needs one.
 */
package com.dorsanix.cloudbutler.views;

import android.app.Activity;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;

/**
 * 云管家的更新下载进度对话框，即组件库的 AppUpdateProgressDialog。
 */
public class UpdateProgressDialog extends AppUpdateProgressDialog {
    public UpdateProgressDialog(Activity activity, AppClientUpdateBean bean) {
        super(activity, bean);
    }
}
