/*
 * Update prompt built from an AppClientUpdateBean. The constructor fills the title and
 * description, and sets the main button label by checking for an already downloaded APK. The
 * caller supplies that button's action through showUpdateDialog. Back and outside touches do not
 * cancel it; the later button dismisses it.
 */
package com.dorsanix.client.component.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.utils.FileUtils;

import java.io.File;

/**
 * 新版本提示：版本号与更新说明，"立即更新"交给调用方（已下载好安装包时为"立即安装"），"以后再说"关闭
 */
public class AppUpdateDialog extends Dialog {
    private final AppClientUpdateBean bean;
    private final TextView updateNow;

    public AppUpdateDialog(Context context, AppClientUpdateBean bean) {
        super(context, R.style.mainDownLoadStyle);
        this.bean = bean;
        setContentView(R.layout.dialog_app_update);
        setCancelable(false);
        AppClientUpdateBean.ServiceResultBean result = bean.getServiceResult();
        ((TextView) findViewById(R.id.update_title)).setText(context.getString(R.string.txt_update_title, result.getCurrent_version()));
        ((TextView) findViewById(R.id.update_desc)).setText(result.getUpdate_desc());
        findViewById(R.id.update_later).setOnClickListener(v -> dismiss());
        updateNow = findViewById(R.id.update_now);
        updateDownloadState();
    }

    /**
     * Despite its name it only attaches the click handler; show() must still be called separately.
     */
    public void showUpdateDialog(View.OnClickListener onUpdateClick) {
        updateNow.setOnClickListener(onUpdateClick);
    }

    /**
     * 下载目录里已有 MD5 与服务端一致的安装包时，按钮显示"立即安装"
     */
    public void updateDownloadState() {
        AppClientUpdateBean.ServiceResultBean result = bean.getServiceResult();
        File apk = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), result.getCurrent_version() + ".apk");
        String md5 = FileUtils.getFileMD5(apk);
        // For example, a server hash abc and a file MD5 abc give "install now"; any difference,
        // including letter case, gives "update now".
        boolean downloaded = !TextUtils.isEmpty(md5) && md5.equals(result.getFile_hash_code());
        updateNow.setText(downloaded ? R.string.txt_install_now : R.string.txt_update_now);
    }
}
