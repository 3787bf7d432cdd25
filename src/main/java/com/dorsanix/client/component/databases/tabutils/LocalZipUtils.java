/*
 * Singleton over the downloaded-zip table. insert deletes every row with the entity's software_id
 * and then inserts the new row, which keeps one row per software_id. Because insert is
 * synchronized, two concurrent inserts for the same software_id cannot both pass the delete and
 * leave two rows.
 */
package com.dorsanix.client.component.databases.tabutils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.LocalZipEntity;
import com.dorsanix.client.component.databases.greendao.LocalZipEntityDao;

import java.util.List;

/**
 * 已下载的资源包 zip 表，每个 software_id 只留最新的一条。
 */
public class LocalZipUtils {
    private static final LocalZipUtils INSTANCE = new LocalZipUtils();

    private LocalZipUtils() {
    }

    public static LocalZipUtils getInstance() {
        return INSTANCE;
    }

    private LocalZipEntityDao dao() {
        return DorsanixCloudApplication.getDaoSession().getLocalZipEntityDao();
    }

    public synchronized void insert(LocalZipEntity entity) {
        dao().queryBuilder().where(LocalZipEntityDao.Properties.Software_id.eq(entity.getSoftware_id()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao().insert(entity);
    }

    /**
     * Returns every row unfiltered, which is one per software_id when all writes go through
     * insert.
     */
    public List<LocalZipEntity> queryAllDevices() {
        return dao().loadAll();
    }
}
