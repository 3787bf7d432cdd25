/*
 * Runs downloads on a single shared OkHttp client. downloadSingleFile saves a package archive into
 * a folder and reports to a DownloadCallBack. downloadImage inserts an image into the shared
 * Pictures collection through MediaStore and reports with a toast. Work runs on OkHttp threads;
 * every callback and toast is posted to the application handler, so results are seen on that
 * handler's thread.
 */
package com.dorsanix.client.component.http.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 下载：H5 资源包 zip 下载到指定目录，图片下载到相册。回调在主线程。
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    private static final DownloadUtil INSTANCE = new DownloadUtil();
    /**
     * Longer read timeout than connect timeout, because package archives can be large.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Both methods are called through DorsanixCloudApplication.handler, never on the network
     * thread.
     */
    public interface DownloadCallBack {
        void onSuccess(PlistPackageBean bean, String filePath);

        void onError(String error);
    }

    private DownloadUtil() {
    }

    public static DownloadUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 下载 bean 的 zip_path 到 folder，文件名取 zip_path 最后一段
     */
    public void downloadSingleFile(PlistPackageBean bean, String folder, DownloadCallBack callBack) {
        String url = bean.getZip_path();
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or null URL. The
            // error is still posted rather than called directly, so callers always get their
            // result asynchronously.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            DorsanixCloudApplication.handler.post(() -> callBack.onError("下载地址错误:" + url));
            return;
        }
        // The file name is everything after the last '/': for ".../pkg/app_1.zip" the file is
        // folder/app_1.zip. An existing file with that name is overwritten.
        File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "downloadSingleFile onFailure:" + e.getMessage());
                DorsanixCloudApplication.handler.post(() -> callBack.onError(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path. A non-2xx status becomes
                // an IOException, so HTTP errors and write errors share one error report.
                try (Response res = response) {
                    if (!res.isSuccessful()) {
                        throw new IOException("HTTP " + res.code());
                    }
                    // Creates the target folder if needed; if that fails, opening the sink throws
                    // and the error path runs.
                    file.getParentFile().mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        // Streams the body straight to disk instead of holding the whole archive
                        // in memory.
                        sink.writeAll(res.body().source());
                    }
                    // Success is posted only after the sink is closed, so the file is complete
                    // when the callback reads it.
                    DorsanixCloudApplication.handler.post(() -> callBack.onSuccess(bean, file.getAbsolutePath()));
                } catch (IOException e) {
                    Log.e(TAG, "downloadSingleFile error:" + e.getMessage());
                    DorsanixCloudApplication.handler.post(() -> callBack.onError(e.toString()));
                }
            }
        });
    }

    /**
     * 下载图片存入相册（Pictures）
     */
    public void downloadImage(Context context, String url) {
        // Only the application context is captured by the async callback, so it does not keep the
        // caller's Activity alive.
        Context appContext = context.getApplicationContext();
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DorsanixCloudApplication.handler.post(() -> ToastUtils.showText("图片保存失败"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response res = response) {
                    if (!res.isSuccessful()) {
                        throw new IOException("HTTP " + res.code());
                    }
                    ContentValues values = new ContentValues();
                    // The name is the current time in milliseconds plus ".jpg", and the MIME type
                    // is always image/jpeg, whatever the server returned.
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // insert returns null when the collection cannot take the row; that is turned
                    // into an error and ends as the failure toast.
                    Uri uri = appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        throw new IOException("相册不可用");
                    }
                    try (OutputStream os = appContext.getContentResolver().openOutputStream(uri)) {
                        // bytes() reads the whole image into memory before writing it out.
                        os.write(res.body().bytes());
                    }
                    DorsanixCloudApplication.handler.post(() -> ToastUtils.showText("图片保存成功"));
                } catch (Exception e) {
                    Log.e(TAG, "downloadImage error:" + e.getMessage());
                    DorsanixCloudApplication.handler.post(() -> ToastUtils.showText("图片保存失败"));
                }
            }
        });
    }
}
