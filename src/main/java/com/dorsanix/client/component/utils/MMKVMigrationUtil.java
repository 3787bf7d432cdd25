/*
 * Copies entries from the app's default SharedPreferences file into the SpUtils file once, guarded
 * by a completion flag kept through SharedPreferencesUtil.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsanix.client.component.DorsanixCloudApplication;

import java.util.Map;

/**
 * 旧版本数据迁移：把旧的默认 SharedPreferences 中的数据并入 SpUtils 的存储，只迁移一次，
 * 已有的键不覆盖。
 */
public class MMKVMigrationUtil {
    private static final String KEY_MIGRATION_COMPLETED = "mmkv_migration_completed";

    public static boolean isMigrationCompleted() {
        return SharedPreferencesUtil.getBoolData(KEY_MIGRATION_COMPLETED, false);
    }

    /**
     * synchronized so two callers cannot both run the copy before the flag is set.
     */
    public static synchronized void migrateData() {
        if (isMigrationCompleted()) {
            return;
        }
        Context context = DorsanixCloudApplication.getApplicationsContext();
        // packageName + "_preferences" is the file Android uses for default preferences.
        SharedPreferences legacy = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences target = context.getSharedPreferences(SpUtils.FILE_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : legacy.getAll().entrySet()) {
            if (!target.contains(entry.getKey())) {
                SpUtils.put(entry.getKey(), entry.getValue());
            }
        }
        // The flag is written only after the loop, so an exception midway leaves it unset; the
        // next call repeats the copy and skips keys already moved.
        SharedPreferencesUtil.saveBoolData(KEY_MIGRATION_COMPLETED, true);
        // The logged count is all legacy entries, not just those copied.
        LogUtil.log("MMKVMigrationUtil", "迁移完成：" + legacy.getAll().size());
    }
}
