/*
 * Downloads images over HttpURLConnection and turns them into Bitmaps or bytes. displayImage and
 * displayImageForCircle fetch through onlineBitmap on the app's worker executor and post the
 * result back to the ImageView, optionally cropped to a circle. The remaining helpers build PNG
 * bytes and request ids for WeChat sharing.
 */
package com.dorsanix.client.component.utils.ImUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：网络图片读取、圆形头像显示、微信分享用的字节数组
 */
public class ImageUtil {
    /**
     * Applied to both connect and read, in milliseconds.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * 读取网络图片的字节，需在子线程调用
     */
    public static byte[] onlineImage2byte(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200, such as 204 or 404, throws an IOException carrying the
            // code and URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode() + ": " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            in.close();
            return out.toByteArray();
        } finally {
            // The finally block releases the connection on success and on every exception.
            connection.disconnect();
        }
    }

    /**
     * 网络图片以圆形显示，子线程下载，主线程设置
     */
    public static void displayImageForCircle(ImageView imageView, String url) {
        display(imageView, url, true);
    }

    /**
     * 网络图片原样显示（底部栏、右上角按钮的图标），子线程下载，主线程设置
     */
    public static void displayImage(ImageView imageView, String url) {
        display(imageView, url, false);
    }

    private static void display(ImageView imageView, String url, boolean circular) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The download runs on the worker so the main thread never waits on the network; a failed
        // download leaves the ImageView unchanged.
        DorsanixCloudApplication.threadUtils.execute(() -> {
            Bitmap bitmap = onlineBitmap(url);
            if (bitmap == null) {
                return;
            }
            // post runs the update on the UI thread, which Android requires for view changes.
            imageView.post(() -> {
                if (circular) {
                    // setCircular clips the bitmap to a circle sized by its shorter side.
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
                    drawable.setCircular(true);
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * 下载并解码网络图片，失败返回 null，需在子线程调用
     */
    public static Bitmap onlineBitmap(String url) {
        try {
            byte[] bytes = onlineImage2byte(url);
            // decodeByteArray returns null for bytes it cannot decode, so null covers both failed
            // downloads and non-image responses.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            LogUtil.log("ImageUtil.onlineBitmap() error:" + e.getMessage());
            return null;
        }
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling happens only after compress has finished, and the bitmap cannot be drawn
            // afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 微信请求的唯一标识
     */
    public static String buildTransaction(final String type) {
        // A type such as "webpage" gets the current millisecond appended; a null type yields the
        // millisecond value alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
