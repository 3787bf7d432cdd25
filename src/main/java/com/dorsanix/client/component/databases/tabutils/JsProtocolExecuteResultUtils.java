/*
 * Process-wide singleton over the JS protocol execution table. save merges writes by sn,
 * updateStatusBySn sets the upload flag on every row for an sn, and deleteAllUploadSuccessedData
 * deletes flagged rows. A record thus moves from save, to updateStatusBySn(sn, true) after upload,
 * to deletion. All three writers synchronize on the one instance, so a start write and a result
 * write for the same sn cannot interleave their query and their insert or update.
 */
package com.dorsanix.client.component.databases.tabutils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.databases.greendao.JSProtocolExecuteResultEntityDao;

import java.util.List;

/**
 * JS 协议执行记录表：开始与结果两次写入按 sn 合并成一行。
 */
public class JsProtocolExecuteResultUtils {
    private static final JsProtocolExecuteResultUtils INSTANCE = new JsProtocolExecuteResultUtils();

    private JsProtocolExecuteResultUtils() {
    }

    public static JsProtocolExecuteResultUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Fetched from the application's DaoSession on each call rather than cached, so the session
     * must exist before any method here runs.
     */
    private JSProtocolExecuteResultEntityDao dao() {
        return DorsanixCloudApplication.getDaoSession().getJSProtocolExecuteResultEntityDao();
    }

    /**
     * 没有同 sn 的行就插入；有则把非空字段并入那一行，返回库里的行
     */
    public synchronized JSProtocolExecuteResultEntity save(JSProtocolExecuteResultEntity entity) {
        // limit(1) takes a single match even if earlier writes left several rows with this sn.
        List<JSProtocolExecuteResultEntity> list = dao().queryBuilder()
                .where(JSProtocolExecuteResultEntityDao.Properties.Sn.eq(entity.getSn())).limit(1).list();
        // The first write for an sn inserts the caller's own object, which greenDAO fills with the
        // new id, and returns that same object.
        if (list.isEmpty()) {
            dao().insert(entity);
            return entity;
        }
        // Example: a start write with command, executeData and startTime, followed by a result
        // write with only endTime and resultData, leaves one row holding all five. A field cannot
        // be cleared back to null through this path.
        JSProtocolExecuteResultEntity stored = list.get(0);
        if (entity.getCommand() != null) {
            stored.setCommand(entity.getCommand());
        }
        if (entity.getExecuteData() != null) {
            stored.setExecuteData(entity.getExecuteData());
        }
        if (entity.getStartTime() != null) {
            stored.setStartTime(entity.getStartTime());
        }
        if (entity.getEndTime() != null) {
            stored.setEndTime(entity.getEndTime());
        }
        if (entity.getResultData() != null) {
            stored.setResultData(entity.getResultData());
        }
        if (entity.getH5Ver() != null) {
            stored.setH5Ver(entity.getH5Ver());
        }
        if (entity.getH5PackageName() != null) {
            stored.setH5PackageName(entity.getH5PackageName());
        }
        // Only the merged stored row is written; the caller's entity is not persisted and keeps a
        // null id.
        dao().update(stored);
        return stored;
    }

    public synchronized void deleteAllUploadSuccessedData() {
        // Deletes in SQL without detaching cached entities, so objects already loaded for these
        // rows still exist in memory after the delete.
        dao().queryBuilder().where(JSProtocolExecuteResultEntityDao.Properties.UploadStatus.eq(true))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public synchronized void updateStatusBySn(String sn, boolean status) {
        List<JSProtocolExecuteResultEntity> list = dao().queryBuilder()
                .where(JSProtocolExecuteResultEntityDao.Properties.Sn.eq(sn)).list();
        // Every row with this sn is changed, not only the one save would pick; an unknown sn gives
        // an empty list and nothing is written.
        for (JSProtocolExecuteResultEntity entity : list) {
            entity.setUploadStatus(status);
        }
        dao().updateInTx(list);
    }
}
