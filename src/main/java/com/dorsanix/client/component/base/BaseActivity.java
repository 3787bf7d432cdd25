/*
 * Base page for the app's activities, with three helpers: a check for one permission, a jump to
 * this app's system settings screen, and a single loading dialog. showLoading and hideLoading can
 * be called from any thread because they post their work to the UI thread. Both go through
 * dismissTipsDialog, which the page also calls in onDestroy, so at most one dialog exists and none
 * outlives the page.
 */
package com.dorsanix.client.component.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.LogUtil;

/**
 * 所有页面的基类：单个权限检查、跳转应用设置页、加载对话框。
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The one loading dialog; null while none is shown.
     */
    private Dialog tipsDialog;
    /**
     * Spinner inside tipsDialog, kept so its rotation can be stopped when the dialog closes.
     */
    private ImageView mHeaderChrysanthemumIv;

    /**
     * @return true:已经拥有该权限
     */
    public boolean checkSinglePermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开本应用的系统设置页，用户在那里开启被拒绝的权限
     */
    public void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI opens this app's details screen rather than the general settings list.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // If no activity can take the intent, startActivity throws; the error is logged and
            // nothing else happens.
            e.printStackTrace();
            LogUtil.log("BaseActivity.openAppSettings() error:" + e.getMessage());
        }
    }

    /**
     * 显示loading对话框，已显示的先关闭
     */
    public void showLoading(String message) {
        runOnUiThread(() -> {
            dismissTipsDialog();
            // Checked after dismissing, so a finishing page loses its old dialog and never opens a
            // new one.
            if (isFinishing()) {
                return;
            }
            tipsDialog = new Dialog(this, R.style.mainDownLoadStyle);
            tipsDialog.setContentView(R.layout.dialog_appupdate);
            // The back key cannot close it; only hideLoading or page destruction does.
            tipsDialog.setCancelable(false);
            Window window = tipsDialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.CENTER);
            LinearLayout downloadLl = window.findViewById(R.id.downloading_ll);
            mHeaderChrysanthemumIv = window.findViewById(R.id.id_loading_iv);
            TextView loadingTv = window.findViewById(R.id.loading_text);
            // 每2000ms转一圈，直到关闭
            RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(2000);
            rotate.setRepeatCount(Animation.INFINITE);
            mHeaderChrysanthemumIv.setAnimation(rotate);
            downloadLl.setVisibility(View.VISIBLE);
            loadingTv.setText(message);
            tipsDialog.show();
        });
    }

    /**
     * 隐藏loading对话框
     */
    public void hideLoading() {
        runOnUiThread(this::dismissTipsDialog);
    }

    private void dismissTipsDialog() {
        if (tipsDialog != null) {
            mHeaderChrysanthemumIv.clearAnimation();
            if (tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
            // Cleared so that later hideLoading calls do nothing.
            tipsDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the dialog window closes while the activity still exists.
        dismissTipsDialog();
        super.onDestroy();
    }
}
