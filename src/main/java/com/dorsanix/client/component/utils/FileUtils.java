/*
 * File helpers around downloaded resource packages. Package JSON is stored in SpUtils under two
 * keys and read back by key, zipped packages are unpacked with zipH5File and checked with
 * isUnzipped, and deleteOldFile keeps only the current version directory under files/App/<package
 * name>. The shared copy method streams bytes in 8 KB chunks and leaves both streams open, so its
 * callers here close them with try-with-resources. Other helpers compute file MD5s, copy asset
 * trees and save bitmaps.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorsanix.client.component.bean.PlistPackageBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具：MD5、资源包信息的保存与读取、解压、旧版本清理、assets 复制、图片保存。
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * 文件的 MD5（小写十六进制），文件不存在时为 ""
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks so large packages are hashed without loading the whole file
            // into memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // The positive signum keeps the BigInteger non-negative, and %032x restores the
            // leading zeros the number drops, so the result is always 32 characters.
            return String.format("%032x", new java.math.BigInteger(1, digest.digest()));
        } catch (Exception e) {
            Log.e(TAG, "getFileMD5 error:" + e.getMessage());
            return "";
        }
    }

    /**
     * 保存资源包 json，按 software_id 存，也按 app_package_name 存一份供按包名查找
     */
    public static void saveDataToFile(PlistPackageBean bean, String json) {
        if (bean == null) {
            return;
        }
        // Each key is written only when non-empty, so a bean carrying just one of the two ids is
        // still saved under that id.
        if (!TextUtils.isEmpty(bean.getSoftware_id())) {
            SpUtils.put(bean.getSoftware_id(), json);
        }
        if (!TextUtils.isEmpty(bean.getApp_package_name())) {
            SpUtils.put(bean.getApp_package_name(), json);
        }
    }

    public static String getDatafromFile(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return (String) SpUtils.get(key, "");
    }

    /**
     * 删除 files/App/<包名>/ 下当前版本以外的版本目录；类型 "3" 的包没有版本目录
     */
    public static void deleteOldFile(Context context, PlistPackageBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getApp_package_name()) || "3".equals(bean.getSoftware_type())) {
            return;
        }
        // listFiles returns null when the package directory does not exist yet, which ends the
        // cleanup below.
        File[] versions = new File(context.getFilesDir(), "App/" + bean.getApp_package_name()).listFiles();
        if (versions == null) {
            return;
        }
        for (File version : versions) {
            // Names are compared exactly: with version "1.2.0", directories 1.1.0 and 1.2.0-beta
            // are removed and 1.2.0 stays.
            if (!version.getName().equals(bean.getVersion())) {
                deleteFile(version);
            }
        }
    }

    /**
     * Deletes children first because File.delete only removes empty directories; for a plain file
     * listFiles is null and the file is deleted directly.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 把 zipPath 解压到 unzipPath，成功返回 ""，失败返回错误信息
     */
    public static String zipH5File(String zipPath, String unzipPath) {
        File zip = new File(zipPath);
        if (!zip.isFile()) {
            return "文件不存在:" + zipPath;
        }
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry name is resolved relative to unzipPath, so nested names such as
                // "js/app.js" land in matching subfolders.
                File out = new File(unzipPath, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created per file because archives need not contain separate
                // directory entries.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
            return "";
        } catch (Exception e) {
            Log.e(TAG, "zipH5File error:" + e);
            // Any failure stops extraction and returns the exception text, leaving files already
            // written in place; a non-empty string signals failure.
            return e.toString();
        }
    }

    /**
     * 目录存在且不为空即视为已解压
     */
    public static boolean isUnzipped(File dir) {
        // list() returns null for a missing path or a plain file, and both are reported as not
        // unzipped.
        String[] names = dir.list();
        return names != null && names.length > 0;
    }

    /**
     * 把 assets 下的 assetsPath（文件或目录）复制到 savePath
     */
    public static void copyFilesFassets(Context context, String assetsPath, String savePath) {
        try {
            // AssetManager.list returns an empty array for a file path, which selects the copy
            // branch; a non-empty result is treated as a directory and recursed into.
            String[] names = context.getAssets().list(assetsPath);
            if (names != null && names.length > 0) {
                new File(savePath).mkdirs();
                for (String name : names) {
                    copyFilesFassets(context, assetsPath + "/" + name, savePath + "/" + name);
                }
            } else {
                // list 也可能直接给出子目录里的文件（如 home/1.0.0.zip），所在目录在这里建
                new File(savePath).getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(assetsPath); OutputStream os = new FileOutputStream(savePath)) {
                    copy(in, os);
                }
            }
        } catch (Exception e) {
            // Any exception ends the copy at that point and is only logged.
            Log.e(TAG, "copyFilesFassets error:" + e.getMessage());
        }
    }

    public static File getExternalFilesDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        // getExternalFilesDir can return null when shared storage is unavailable, so a folder of
        // the same type under internal files is used instead.
        return dir != null ? dir : new File(context.getFilesDir(), type);
    }

    /**
     * 图片存为 jpg 到应用的 Pictures 目录，失败返回 null
     */
    public static File saveBitmapFile(Context context, String imageName, Bitmap bitmap) {
        File file = new File(getExternalFilesDir(context, Environment.DIRECTORY_PICTURES), imageName);
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            // JPEG at quality 100 is the least-compressed JPEG output, but still lossy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            return file;
        } catch (Exception e) {
            Log.e(TAG, "saveBitmapFile error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Reads until -1 and writes exactly the bytes read; neither stream is flushed or closed here.
     */
    public static void copy(InputStream in, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }
}
