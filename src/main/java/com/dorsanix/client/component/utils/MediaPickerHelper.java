/*
 * Serves H5 camera, media and file requests for one Activity. A handle method parses args, stores
 * the request in the pending fields, and either asks for a runtime permission or launches the
 * system intent. The host must forward its onRequestPermissionsResult and onActivityResult calls
 * here, which resume or finish the request. Only one request is tracked at a time: pendingSn is
 * non-null while a request awaits its result, and onActivityResult and finishWithError clear it
 * before invoking the callback. Picked files are copied into the cache directory on the worker
 * thread.
 */
package com.dorsanix.client.component.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * H5 的 cmdUseCamera / cmdChooseMedia / cmdChooseFile：调起系统相机、媒体选择和文档选择，
 * 结果复制为本地文件，以 [{path, name, type}] 通过回调返回。
 * 请求码：4001 相机，4002 媒体与文件选择（权限申请用同样的请求码）。
 * 参数 args：type（image / video，媒体另有 all），count（最多选几个，默认 1），
 * 文件另有 mimeTypes（如 ["application/pdf"]）。
 */
public class MediaPickerHelper {
    private static final String TAG = "MediaPickerHelper";
    public static final int REQUEST_CAMERA = 4001;
    public static final int REQUEST_PICK = 4002;
    private static final String MODE_CAMERA = "camera";
    private static final String MODE_MEDIA = "media";
    private static final String MODE_FILE = "file";

    private final Activity activity;
    private final MediaPickerCallback callback;
    /**
     * Non-null only while a request awaits a permission or activity result; the result handlers
     * ignore calls while it is null.
     */
    private String pendingSn;
    private String pendingMode;
    private JSONObject pendingArgs;
    /**
     * Output file of the latest camera launch; it is not reset when other modes run.
     */
    private File cameraFile;

    public MediaPickerHelper(Activity activity, MediaPickerCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void handleUseCamera(String sn, String msg) {
        start(sn, msg, MODE_CAMERA);
    }

    public void handleChooseMedia(String sn, String msg) {
        start(sn, msg, MODE_MEDIA);
    }

    public void handleChooseFile(String sn, String msg) {
        start(sn, msg, MODE_FILE);
    }

    private void start(String sn, String msg, String mode) {
        try {
            // msg must be a JSON object; otherwise the exception reaches the catch and onError is
            // sent. A missing args object becomes an empty one, so later optX calls return their
            // defaults.
            JSONObject args = new JSONObject(msg).optJSONObject("args");
            // State is saved before the permission check so launch() can resume from
            // onRequestPermissionsResult; a new call replaces any unfinished request.
            pendingSn = sn;
            pendingMode = mode;
            pendingArgs = args != null ? args : new JSONObject();
            String permission = requiredPermission();
            if (permission != null && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The explanation view shown here is hidden in onRequestPermissionsResult.
                Utils.showPermissionMsgView(activity, activity.getString(R.string.txt_permission_tips),
                        activity.getString(MODE_CAMERA.equals(mode) ? R.string.txt_permission_camera_tips : R.string.txt_permission_storage_tips), null);
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode());
                return;
            }
            launch();
        } catch (Exception e) {
            LogUtil.log(TAG, "start() error:" + e.getMessage());
            callback.onError(sn, mode + " error:" + e.getMessage());
        }
    }

    /**
     * 相机需要相机权限；Android 13 以下读取相册需要存储权限，13 起系统选择器无需权限。
     */
    private String requiredPermission() {
        if (MODE_CAMERA.equals(pendingMode)) {
            return Manifest.permission.CAMERA;
        }
        return Build.VERSION.SDK_INT < 33 ? Manifest.permission.READ_EXTERNAL_STORAGE : null;
    }

    private int requestCode() {
        // The same code is used for the permission request and the activity result, so both
        // handlers match against it.
        return MODE_CAMERA.equals(pendingMode) ? REQUEST_CAMERA : REQUEST_PICK;
    }

    private boolean isVideo() {
        // Only "video" counts; "image", "all" and a missing type take the image path.
        return "video".equals(pendingArgs.optString("type"));
    }

    private void launch() throws Exception {
        Intent intent;
        if (MODE_CAMERA.equals(pendingMode)) {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            if (dir == null) {
                // Falls back to internal storage when external files are unavailable.
                dir = new File(activity.getFilesDir(), Environment.DIRECTORY_DCIM);
            }
            dir.mkdirs();
            cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + (isVideo() ? ".mp4" : ".jpg"));
            // The authority comes from app config and must match a FileProvider declared for the
            // app, or getUriForFile throws and the error is reported through the callback.
            Uri uri = FileProvider.getUriForFile(activity, DorsanixCloudApplication.getAppConfigDataBean().APP_AUTHORITIES, cameraFile);
            intent = new Intent(isVideo() ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grants let the camera app write to and read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (MODE_MEDIA.equals(pendingMode)) {
            String type = pendingArgs.optString("type");
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "all".equals(type) ? "*/*" : isVideo() ? "video/*" : "image/*");
            if ("all".equals(type)) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            // A count above 1 asks for multi-select; onActivityResult still caps the result at
            // count.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pendingArgs.optInt("count", 1) > 1);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // mimeTypes narrow the document picker; without them any type can be chosen.
            JSONArray mimeTypes = pendingArgs.optJSONArray("mimeTypes");
            if (mimeTypes != null && mimeTypes.length() > 0) {
                String[] types = new String[mimeTypes.length()];
                for (int i = 0; i < types.length; i++) {
                    types[i] = mimeTypes.getString(i);
                }
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pendingArgs.optInt("count", 1) > 1);
        }
        try {
            activity.startActivityForResult(intent, requestCode());
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the request ends with an error instead of a crash.
            finishWithError(activity.getString(R.string.txt_no_app_for_media));
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.hidePermissionMsgView();
        // Ignores results for other request codes or when no request is pending, but the
        // permission view is hidden either way.
        if (pendingSn == null || requestCode != requestCode()) {
            return;
        }
        // Only the first result is checked, since exactly one permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                launch();
            } catch (Exception e) {
                finishWithError(pendingMode + " error:" + e.getMessage());
            }
        } else {
            finishWithError(activity.getString(R.string.txt_permission_denied));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingSn == null || requestCode != requestCode()) {
            return;
        }
        String sn = pendingSn;
        // Cleared before dispatch so a repeated result for the same request is ignored.
        pendingSn = null;
        if (resultCode != Activity.RESULT_OK) {
            // An empty camera file left by a cancelled capture is removed; a non-empty file is
            // kept.
            if (cameraFile != null && cameraFile.length() == 0) {
                cameraFile.delete();
            }
            callback.onCancel(sn);
            return;
        }
        if (MODE_CAMERA.equals(pendingMode)) {
            // A camera app may report RESULT_OK without writing the output, so an empty file
            // counts as failure.
            if (cameraFile == null || cameraFile.length() == 0) {
                callback.onError(sn, activity.getString(R.string.txt_media_file_failed));
                return;
            }
            List<Map<String, String>> list = new ArrayList<>();
            list.add(item(cameraFile, isVideo() ? "video/mp4" : "image/jpeg"));
            callback.onSuccess(sn, list);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            // Multi-select results arrive as ClipData, and a single pick arrives through getData.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            callback.onError(sn, activity.getString(R.string.txt_media_file_failed));
            return;
        }
        // Example: count 3 with five picks keeps the first three; count 0 or below is treated as
        // 1.
        int count = Math.max(1, pendingArgs.optInt("count", 1));
        List<Uri> chosen = uris.size() > count ? uris.subList(0, count) : uris;
        // 复制文件放到子线程
        DorsanixCloudApplication.threadUtils.execute(() -> {
            try {
                List<Map<String, String>> list = new ArrayList<>();
                // Copying runs on the worker, so onSuccess and onError here are called off the
                // main thread; one failed copy fails the whole request.
                for (Uri uri : chosen) {
                    list.add(copyToLocal(uri));
                }
                callback.onSuccess(sn, list);
            } catch (Exception e) {
                LogUtil.log(TAG, "copy error:" + e.getMessage());
                callback.onError(sn, activity.getString(R.string.txt_media_file_failed) + ":" + e.getMessage());
            }
        });
    }

    private void finishWithError(String error) {
        String sn = pendingSn;
        pendingSn = null;
        callback.onError(sn, error);
    }

    private Map<String, String> copyToLocal(Uri uri) throws Exception {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            // DISPLAY_NAME gives the user-visible file name for content URIs; other schemes, or an
            // empty name, fall back to the URI's last path segment.
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        String mimeType = activity.getContentResolver().getType(uri);
        if (mimeType == null) {
            // Without a resolver type, the MIME type is guessed from the name's extension and may
            // stay null, which item() stores as "".
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        }
        // A timestamp folder keeps files with the same name from earlier requests from being
        // overwritten.
        File dir = new File(activity.getCacheDir(), "media_picker/" + System.currentTimeMillis());
        dir.mkdirs();
        // new File(name).getName() keeps only the last path component of the name.
        File file = new File(dir, new File(name).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
        }
        return item(file, mimeType);
    }

    /**
     * Builds one result entry; for camera output the name is the generated camera_ file name.
     */
    private static Map<String, String> item(File file, String mimeType) {
        Map<String, String> map = new HashMap<>();
        map.put("path", file.getAbsolutePath());
        map.put("name", file.getName());
        map.put("type", mimeType == null ? "" : mimeType);
        return map;
    }
}
