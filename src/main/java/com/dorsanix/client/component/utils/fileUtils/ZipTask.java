/*
 * Unzips an H5 resource package on the application's thread pool and reports the outcome to a
 * Handler. FileUtils.zipH5File returns error text, and empty text means success. On success the
 * package's software id, version and JSON are recorded through WebVersionUtils before the message
 * is sent, so the receiver already finds the record. The message is handled on whatever thread
 * owns the Handler.
 */
package com.dorsanix.client.component.utils.fileUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;

/**
 * 后台解压资源包：成功记下版本并发 10002，失败发 10003（带 error），都带 "packageBean"。
 */
public class ZipTask {
    private static final int UNZIP_SUCCESS = 10002;
    private static final int UNZIP_FAILED = 10003;
    private final String zipPath;
    private final String unZipPath;
    private final PlistPackageBean packageBean;
    private final Handler handler;

    public ZipTask(String zipPath, String unZipPath, PlistPackageBean packageBean, Handler handler) {
        this.zipPath = zipPath;
        this.unZipPath = unZipPath;
        this.packageBean = packageBean;
        this.handler = handler;
    }

    public void execute() {
        DorsanixCloudApplication.threadUtils.execute(() -> {
            // Runs on the pool thread; execute itself returns immediately.
            String error = FileUtils.zipH5File(zipPath, unZipPath);
            Bundle bundle = new Bundle();
            // packageBean goes into both outcomes so the receiver can tell which package finished.
            bundle.putParcelable("packageBean", packageBean);
            Message msg = Message.obtain();
            // A null or empty error counts as success.
            if (TextUtils.isEmpty(error)) {
                WebVersionUtils.getInstance().insert(new WebVersionEntity(null, packageBean.getSoftware_id(),
                        packageBean.getVersion(), true, GsonUtils.getInstance().toJson(packageBean)));
                msg.what = UNZIP_SUCCESS;
            } else {
                bundle.putString("error", error);
                msg.what = UNZIP_FAILED;
            }
            msg.setData(bundle);
            handler.sendMessage(msg);
        });
    }
}
