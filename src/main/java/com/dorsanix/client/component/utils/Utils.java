/*
 * Shared helpers used across the app. One group builds the JSON strings the JS bridge sends to H5:
 * setAppWebData and setAppErrorData build the reply, and reportDataForProtocol wraps it for V2
 * commands and app-initiated messages. Other helpers decode, compress and save base64 images, and
 * open the dialer, tap the screen or build an install Intent. The rest show one permission banner
 * at a time tracked through a weak reference, format dates, read stored package info, and sign out
 * by clearing stored login state and relaunching from the launcher activity.
 */
package com.dorsanix.client.component.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PlistPackageBean;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具。
 */
public class Utils {

    // ---- JS 桥的回复格式、图片与设备操作 ----

    /**
     * APP 主动发给 H5 的消息名，按 appCallWebV2 的格式发送。
     */
    private static final List<String> APP_CALL_WEB_SNS = Arrays.asList("appNoticeBaseDataChanged", "appNoticeAppAction", "appSendDataToH5");
    /**
     * Weak so a banner left on screen does not keep its Activity alive; it points at the latest
     * banner only.
     */
    private static WeakReference<View> permissionMsgView;

    /**
     * 成功回复：{"opFlag":true,"serviceResult":{...}}
     */
    public static String setAppWebData(Map<String, Object> map) {
        // JSONObject(true) keeps insertion order, so opFlag is serialized before serviceResult.
        JSONObject result = new JSONObject(true);
        result.put("opFlag", true);
        result.put("serviceResult", map);
        return result.toJSONString();
    }

    /**
     * 失败回复：{"opFlag":false,"error":"...","serviceResult":{}}
     */
    public static String setAppErrorData(String error) {
        JSONObject result = new JSONObject(true);
        result.put("opFlag", false);
        result.put("error", error);
        // On failure serviceResult is still present as an empty object.
        result.put("serviceResult", new JSONObject());
        return result.toJSONString();
    }

    /**
     * appCallWeb 的 sn 为 H5 传入的 sn 时原样返回数据；V2 协议（sn 为 "sn,command"）及 APP 主动消息
     * 没有单独的 sn 参数，数据包成 {"sn","command","data"}。
     */
    public static String reportDataForProtocol(String sn, String data) {
        // E.g. "123,getCache" gives sn "123" and command "getCache"; "appSendDataToH5" has one
        // part but is an app message, so sn and command both take that name; any other single-part
        // sn returns data unchanged.
        String[] split = sn.split(",");
        if (split.length <= 1 && !isAppCallWeb(sn)) {
            return data;
        }
        Object dataObject;
        try {
            // Parsing nests valid JSON as a value instead of an escaped string; text that does not
            // parse is kept as a plain string.
            dataObject = JSON.parse(data);
        } catch (Exception e) {
            dataObject = data;
        }
        JSONObject result = new JSONObject(true);
        result.put("sn", split[0]);
        result.put("command", split.length > 1 ? split[1] : sn);
        result.put("data", dataObject);
        return result.toJSONString();
    }

    public static String reportDataForProtocolGetCache(String sn, JSONObject cacheData) {
        // The cache is first wrapped in a success reply, then run through the same protocol
        // wrapping.
        return reportDataForProtocol(sn, setAppWebData(cacheData));
    }

    public static boolean isAppCallWeb(String sn) {
        return APP_CALL_WEB_SNS.contains(sn);
    }

    /**
     * base64 图片（可带 data:image/...;base64, 前缀）转 Bitmap，失败返回 null。
     */
    public static Bitmap base642Bitmap(String base64) {
        try {
            // Everything up to the first comma is dropped; with no comma indexOf gives -1 and the
            // whole string is decoded.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            LogUtil.log("Utils.base642Bitmap() error:" + e.getMessage());
            return null;
        }
    }

    /**
     * base64 图片转 Bitmap，并按 JPEG 质量压缩到 maxBytes 以内；recycle 为 true 时回收原图。
     */
    public static Bitmap base642BitmapAndCompress(String base64, int maxBytes, boolean recycle) {
        Bitmap bitmap = base642Bitmap(base64);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 100, 90, down to at least 10, so after nine retries the JPEG can still
        // exceed maxBytes; the limit bounds the compressed bytes, not the memory of the decoded
        // Bitmap.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Recycling comes only after compression, and the returned Bitmap is decoded from the JPEG
        // bytes, so it does not depend on the original.
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 把本地图片文件存入系统相册。
     */
    public static boolean savePhotoAlbum(Context context, String filePath, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        // The MIME type is always JPEG whatever the file holds; the file at filePath is then
        // copied into the new MediaStore entry.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri means the insert was refused, and it is reported as false.
            if (uri == null) {
                return false;
            }
            try (InputStream in = new FileInputStream(filePath);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                FileUtils.copy(in, out);
            }
            return true;
        } catch (Exception e) {
            LogUtil.log("Utils.savePhotoAlbum() error:" + e.getMessage());
            return false;
        }
    }

    /**
     * 模拟点击屏幕坐标 (x, y)；注入事件须在非主线程调用。
     */
    public static void clickView(float x, float y) {
        try {
            Instrumentation instrumentation = new Instrumentation();
            long downTime = SystemClock.uptimeMillis();
            // Both events share downTime so together they form one tap at (x, y); the up event
            // takes the current uptime as its event time.
            instrumentation.sendPointerSync(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
            instrumentation.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        } catch (Exception e) {
            LogUtil.log("Utils.clickView() error:" + e.getMessage());
        }
    }

    /**
     * 打开拨号界面。
     */
    public static void callTelephone(Context context, String phone) {
        // Null or empty numbers do nothing; ACTION_DIAL only fills in the dialer and needs no call
        // permission.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a non-Activity context start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 申请权限时在页面顶部说明权限用途；parent 为空时加在 Activity 的内容区。
     */
    public static void showPermissionMsgView(Activity activity, String title, String msg, ViewGroup parent) {
        activity.runOnUiThread(() -> {
            // Removing any earlier banner first keeps at most one banner on screen.
            hidePermissionMsgView();
            // android.R.id.content is the FrameLayout holding the Activity's layout, so the banner
            // overlays the top of the page.
            ViewGroup container = parent != null ? parent : activity.findViewById(android.R.id.content);
            if (container == null) {
                return;
            }
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            // 16dp in pixels, e.g. 48 at density 3.0.
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            TextView msgView = new TextView(activity);
            msgView.setText(msg);
            layout.addView(titleView);
            layout.addView(msgView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            container.addView(layout, params);
            permissionMsgView = new WeakReference<>(layout);
        });
    }

    public static void hidePermissionMsgView() {
        View view = permissionMsgView != null ? permissionMsgView.get() : null;
        // The reference is cleared before removal, so a second call finds nothing to remove.
        permissionMsgView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // Removal is posted to the parent's queue and runs after the current UI work; a banner
            // added right afterwards is kept because only this old view is removed.
            parent.post(() -> parent.removeView(view));
        }
    }

    /**
     * 今天加 day 天的日期，如 20261216。
     */
    public static String getDate(int day) {
        Calendar calendar = Calendar.getInstance();
        // Negative values go back in time, and Calendar rolls months and years, e.g. -1 on the 1st
        // gives the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        // Locale.CHINA fixes only the formatting symbols; the time zone is the device default.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }

    public static String getReportTime() {
        // Device-local time on a 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 两个毫秒时间相差的小时数。
     */
    public static int differHours(long startMillis, long endMillis) {
        // Integer division truncates: 9,000,000 ms is 2.5 hours and gives 2; an end before the
        // start gives zero or a negative count.
        return (int) ((endMillis - startMillis) / (60 * 60 * 1000));
    }

    /**
     * 设备序列号，取不到时用 ANDROID_ID。
     */
    @SuppressWarnings("deprecation")
    public static String getSN(Context context) {
        String sn = Build.SERIAL;
        // When Build.SERIAL is empty or "unknown" the ANDROID_ID is used, and if that is empty too
        // the result is "unknown".
        if (TextUtils.isEmpty(sn) || Build.UNKNOWN.equals(sn)) {
            sn = SystemUtil.getAndroidDeviceId(context);
        }
        return TextUtils.isEmpty(sn) ? Build.UNKNOWN : sn;
    }

    /**
     * 参数 JSON 中的 sid（顶层或 parameters 中），没有时为 null。
     */
    public static String getParamSid(String parameters) {
        try {
            org.json.JSONObject object = new org.json.JSONObject(parameters);
            org.json.JSONObject inner = object.optJSONObject("parameters");
            // The top-level sid wins, the nested parameters.sid is the fallback, and the result is
            // null when neither exists; invalid JSON also gives null.
            String sid = object.optString("sid", inner == null ? null : inner.optString("sid", null));
            return sid;
        } catch (Exception e) {
            return null;
        }
    }

    // region 操作日志参数、本地资源包信息
    /**
     * 原生操作日志的参数 json
     */
    public static String setReportDataApp(String operation, String content, List<String> areaClickCount) {
        // HashMap gives no fixed key order in the JSON, and time is the moment this is called.
        Map<String, Object> map = new HashMap<>();
        map.put("operation", operation);
        map.put("content", content);
        map.put("areaClickCount", areaClickCount);
        map.put("time", getReportTime());
        return GsonUtils.getInstance().toJson(map);
    }

    /**
     * 按 software_id 取本地保存的资源包信息，没有时为 null
     */
    public static PlistPackageBean getPackageBean(String softwareId) {
        // Both lookups work the same way and differ only in the name passed to
        // FileUtils.getDatafromFile.
        return parsePackageBean(FileUtils.getDatafromFile(softwareId));
    }

    /**
     * 按 app_package_name 取本地保存的资源包信息，没有时为 null
     */
    public static PlistPackageBean getPackageBeanByPackageName(String packageName) {
        return parsePackageBean(FileUtils.getDatafromFile(packageName));
    }

    private static PlistPackageBean parsePackageBean(String json) {
        // Missing or empty data gives null without attempting a parse.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.getInstance().fromJson(json, PlistPackageBean.class);
    }
    // endregion

    // ---- 重新登录、安装包 ----

    /**
     * 清除登录状态（token、IM 登录信息）并退出 IM，从启动页重新进入（无 token 时由启动页转到登录页）
     */
    public static void reStartLogin() {
        // Stored state is cleared before the IM logout and relaunch, so the launcher activity
        // finds no token; setObject with null removes imLoginInfo.
        SpUtils.remove("token");
        SpUtils.remove("curTimeMillis");
        SpUtils.setObject("imLoginInfo", null);
        // A null callback means the logout result is not observed.
        com.tencent.imsdk.v2.V2TIMManager.getInstance().logout(null);
        reStartWelcome();
    }

    /**
     * 从启动页重新打开应用（清掉现有页面）
     */
    public static void reStartWelcome() {
        Context context = com.dorsanix.client.component.DorsanixCloudApplication.getApplicationsContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        // CLEAR_TASK with NEW_TASK finishes every activity in the task and starts the launcher
        // activity fresh; NEW_TASK is also required because this is the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 安装 apkPath 处安装包的 Intent（经 FileProvider 授权读取）
     */
    public static Intent getInstallApkIntent(Context context, String apkPath) {
        // APP_AUTHORITIES must match the FileProvider declared in the manifest, and the path must
        // lie inside its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = androidx.core.content.FileProvider.getUriForFile(context,
                com.dorsanix.client.component.DorsanixCloudApplication.getAppConfigDataBean().APP_AUTHORITIES, new java.io.File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // READ_URI_PERMISSION lets the package installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
