/*
 * Singleton that inserts a log row through the application's DaoSession. It offers no query or
 * delete, and insert is not synchronized.
 */
package com.dorsanix.client.component.databases.tabutils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.LogEntity;

/**
 * 操作日志表。
 */
public class LogUtils {
    private static final LogUtils INSTANCE = new LogUtils();

    private LogUtils() {
    }

    public static LogUtils getInstance() {
        return INSTANCE;
    }

    public void insert(LogEntity logEntity) {
        DorsanixCloudApplication.getDaoSession().getLogEntityDao().insert(logEntity);
    }
}
