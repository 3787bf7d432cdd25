/*
 * Download dialog for a new APK. show() opens the dialog and starts a FileDownloader task that
 * writes <current_version>.apk into the app's external Downloads folder, with forced re-download.
 * Progress updates the bar and percent label. On completion the dialog closes and the install
 * screen opens; on error it closes with a toast. An optional DownloadListener, set before show(),
 * receives the progress, completion and error events after the dialog updates itself.
 */
package com.dorsanix.client.component.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * 下载新版本安装包（FileDownloader）到下载目录 <版本号>.apk 并显示进度（那里已有的文件不对，总是重新下载），下载完成后关闭并打开安装界面
 */
public class AppUpdateProgressDialog extends Dialog {
    private final Activity activity;
    private final AppClientUpdateBean bean;
    private final ProgressBar progressBar;
    private final TextView percent;
    /**
     * Optional and may stay null; each callback checks it before forwarding.
     */
    private DownloadListener downloadListener;

    /**
     * Mirrors FileDownloader's progress, completed and error callbacks; pending, paused and warn
     * are not forwarded.
     */
    public interface DownloadListener {
        void completed(BaseDownloadTask task);

        void error(BaseDownloadTask task, Throwable e);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);
    }

    public AppUpdateProgressDialog(Activity activity, AppClientUpdateBean bean) {
        super(activity, R.style.mainDownLoadStyle);
        this.activity = activity;
        this.bean = bean;
        setContentView(R.layout.dialog_app_update_progress);
        setCancelable(false);
        progressBar = findViewById(R.id.update_progress);
        percent = findViewById(R.id.update_percent);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void show() {
        super.show();
        // This is the same path that AppUpdateDialog.updateDownloadState checks.
        String apkPath = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), bean.getServiceResult().getCurrent_version() + ".apk").getAbsolutePath();
        // FileDownloader is set up with the application context before getImpl is used, so it is
        // not tied to this activity.
        FileDownloader.setup(activity.getApplicationContext());
        // Each call to show starts a new task to the same path.
        FileDownloader.getImpl().create(bean.getServiceResult().getDownload_url()).setPath(apkPath).setForceReDownload(true).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The product is computed in long so large files cannot overflow int. For example,
                // 25,000,000 of 50,000,000 bytes gives 2,500,000,000 / 50,000,000 = 50. A zero or
                // negative total gives 0.
                int value = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
                progressBar.setProgress(value);
                percent.setText(value + "%");
                if (downloadListener != null) {
                    downloadListener.progress(task, soFarBytes, totalBytes);
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                progressBar.setProgress(100);
                percent.setText("100%");
                // The isShowing check skips dismissing a dialog that is already closed.
                if (isShowing()) {
                    dismiss();
                }
                if (downloadListener != null) {
                    downloadListener.completed(task);
                }
                // Utils.getInstallApkIntent builds the install intent for apkPath; it is started
                // only after the listener has run.
                activity.startActivity(Utils.getInstallApkIntent(activity, apkPath));
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                LogUtil.log("AppUpdateProgressDialog download error:" + e.getMessage());
                if (isShowing()) {
                    dismiss();
                }
                // The toast uses the activity as context; the listener is told after the dialog
                // closes.
                Toast.makeText(activity, R.string.txt_download_apk_failed, Toast.LENGTH_LONG).show();
                if (downloadListener != null) {
                    downloadListener.error(task, e);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();
    }
}
