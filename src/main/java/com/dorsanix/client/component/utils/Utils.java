package com.dorsanix.client.component.utils;

import android.text.TextUtils;

import com.dorsanix.client.component.bean.PlistPackageBean;

import java.text.SimpleDateFormat;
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

    // region part 3: 日期、操作日志参数、本地资源包信息
    /**
     * 今天加 day 天的日期，yyyyMMdd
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
     * 两个毫秒时间相差的整小时数
     */
    public static int differHours(long startMillis, long endMillis) {
        return (int) ((endMillis - startMillis) / (60 * 60 * 1000L));
    }

    /**
     * 原生操作日志的参数 json
     */
    public static String setReportDataApp(String operation, String content, List<String> areaClickCount) {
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
        return parsePackageBean(FileUtils.getDatafromFile(softwareId));
    }

    /**
     * 按 app_package_name 取本地保存的资源包信息，没有时为 null
     */
    public static PlistPackageBean getPackageBeanByPackageName(String packageName) {
        return parsePackageBean(FileUtils.getDatafromFile(packageName));
    }

    private static PlistPackageBean parsePackageBean(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtils.getInstance().fromJson(json, PlistPackageBean.class);
    }
    // endregion
}
