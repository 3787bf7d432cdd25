/*
 * Singleton over the WebSocket test table with plain insert, load-all and lookup by the time
 * column. No method here is synchronized. insert neither checks for nor replaces an existing id.
 */
package com.dorsanix.client.component.databases.tabutils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.WebSocketEntity;
import com.dorsanix.client.component.databases.greendao.WebSocketEntityDao;

import java.util.List;

/**
 * WebSocket 支持检测记录表。
 */
public class WebSocketUtils {
    private static final WebSocketUtils INSTANCE = new WebSocketUtils();

    private WebSocketUtils() {
    }

    public static WebSocketUtils getInstance() {
        return INSTANCE;
    }

    private WebSocketEntityDao dao() {
        return DorsanixCloudApplication.getDaoSession().getWebSocketEntityDao();
    }

    public void insert(WebSocketEntity entity) {
        dao().insert(entity);
    }

    public List<WebSocketEntity> queryAllDevices() {
        return dao().loadAll();
    }

    /**
     * time 为 Utils.getDate 给出的日期（yyyyMMdd）
     */
    public List<WebSocketEntity> queryByTime(long time) {
        // Exact equality on time, so a day value returns every test recorded for that day and none
        // from neighbouring days; an empty list means no test that day.
        return dao().queryBuilder().where(WebSocketEntityDao.Properties.Time.eq(time)).list();
    }
}
