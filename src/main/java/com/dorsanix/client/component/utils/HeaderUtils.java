package com.dorsanix.client.component.utils;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 请求头用到的设备信息。
 */
public class HeaderUtils {

    // region part 3: WebSocketManager 用到的成员
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 字符串的 MD5（小写十六进制）
     */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
    // endregion
}
