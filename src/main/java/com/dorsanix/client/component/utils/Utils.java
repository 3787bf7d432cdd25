package com.dorsanix.client.component.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具。
 */
public class Utils {

    /**
     * 今天加 day 天的日期，如 20261216。
     */
    public static String getDate(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }

    public static String getReportTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 两个毫秒时间相差的小时数。
     */
    public static int differHours(long startMillis, long endMillis) {
        return (int) ((endMillis - startMillis) / (60 * 60 * 1000));
    }

    /**
     * 设备序列号，取不到时用 ANDROID_ID。
     */
    @SuppressWarnings("deprecation")
    public static String getSN(Context context) {
        String sn = Build.SERIAL;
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
            JSONObject object = new JSONObject(parameters);
            JSONObject inner = object.optJSONObject("parameters");
            String sid = object.optString("sid", inner == null ? null : inner.optString("sid", null));
            return sid;
        } catch (Exception e) {
            return null;
        }
    }
}
