/*
 * Writes images to local storage. A base64 data URL becomes a file in the cache's media folder. A
 * Bitmap is written by FileUtils and then copied into the system album. Both methods return the
 * absolute path, or null on failure.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.dorsanix.client.component.DorsanixCloudApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片保存。
 */
public class SaveUtils {
    private static final String TAG = "SaveUtils";

    /**
     * 保存 base64 图片（data:image/png;base64,...）到缓存目录，返回本地路径，失败返回 null。
     */
    public static String saveBase64ToFile(String base64) {
        try {
            int comma = base64.indexOf(',');
            String ext = "jpg";
            int slash = base64.indexOf("image/");
            int semicolon = base64.indexOf(';');
            // The extension comes from the MIME type only when a comma, "image/" and a later ';'
            // are all present, e.g. "data:image/png;base64,..." has slash 5, substring 11 to 14,
            // giving "png"; otherwise it stays jpg.
            if (comma > 0 && slash >= 0 && semicolon > slash) {
                ext = base64.substring(slash + 6, semicolon).replace("jpeg", "jpg");
            }
            // With no comma, comma + 1 is 0 and the whole string is decoded as base64.
            byte[] bytes = Base64.decode(base64.substring(comma + 1), Base64.DEFAULT);
            File dir = new File(DorsanixCloudApplication.getApplicationsContext().getCacheDir(), "media");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + "_" + bytes.length + "." + ext);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.log(TAG, "saveBase64ToFile() error:" + e.getMessage());
            return null;
        }
    }

    /**
     * 保存 Bitmap 为 JPEG 文件并存入相册，返回文件路径，失败返回 null。
     */
    public static String saveBitmapToAlbumReturnPath(Context context, Bitmap bitmap, String imageName) {
        File file = FileUtils.saveBitmapFile(context, imageName, bitmap);
        if (file == null) {
            return null;
        }
        // The album result is not checked; the path is returned whenever the file itself was
        // written.
        Utils.savePhotoAlbum(context, file.getAbsolutePath(), imageName);
        return file.getAbsolutePath();
    }
}
