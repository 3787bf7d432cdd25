/*
 * Keeps one unpacked-version row per software_id. insert deletes rows with the entity's
 * software_id and then inserts the new row, holding the instance lock so that concurrent inserts
 * for one software_id cannot leave two rows. A later version for the same software_id therefore
 * replaces the earlier row.
 */
package com.dorsanix.client.component.databases.tabutils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.greendao.WebVersionEntityDao;

import java.util.List;

/**
 * 已解压的资源包版本表，每个 software_id 只留当前版本一条。
 */
public class WebVersionUtils {
    private static final WebVersionUtils INSTANCE = new WebVersionUtils();

    private WebVersionUtils() {
    }

    public static WebVersionUtils getInstance() {
        return INSTANCE;
    }

    private WebVersionEntityDao dao() {
        return DorsanixCloudApplication.getDaoSession().getWebVersionEntityDao();
    }

    public synchronized void insert(WebVersionEntity entity) {
        dao().queryBuilder().where(WebVersionEntityDao.Properties.Software_id.eq(entity.getSoftware_id()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao().insert(entity);
    }

    /**
     * Returns all rows without filtering or ordering.
     */
    public List<WebVersionEntity> queryAllDevices() {
        return dao().loadAll();
    }
}
