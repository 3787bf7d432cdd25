/*
 * Wraps three private preference files: "share_data" for general typed values and serialized
 * objects, and two H5 cache files that differ in whether entries survive a normal clear. put and
 * get choose the typed call from the runtime type of the value or of the default. setObject and
 * getObject add Java serialization plus Base64 on top of them. The H5 cache is namespaced per
 * portal through ProtalUtils' current bean, which is read fresh on each clear.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsanix.client.component.DorsanixCloudApplication;

/**
 * SharedPreferences 存取：get 按默认值的类型读取，put 按值的类型写入。
 */
public class SpUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp() {
        return DorsanixCloudApplication.getApplicationsContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = sp().edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // A null value removes the key, because putString with null acts as remove; any other
            // type is kept as its toString, e.g. a Double 1.5 becomes "1.5".
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = sp();
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // Any other default must be a String or null or this cast fails, and reading a key stored
        // under a different type throws ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    // ---- H5 缓存（setCache/getCache/clearCache）----
    // remain 为 true 的缓存（H5 要求长期保留的）另存一个文件，与普通缓存分开清除；门户应用下 key 带 "门户id-" 前缀。
    private static final String H5_CACHE_FILE = "h5_cache";
    private static final String H5_CACHE_REMAIN_FILE = "h5_cache_remain";

    private static SharedPreferences h5Sp(boolean remain) {
        return DorsanixCloudApplication.getApplicationsContext().getSharedPreferences(remain ? H5_CACHE_REMAIN_FILE : H5_CACHE_FILE, Context.MODE_PRIVATE);
    }

    public static Object getH5Cache(String key, Object defaultObject, boolean remain) {
        // The key is used as given, with no portal prefix added.
        return h5Sp(remain).getString(key, (String) defaultObject);
    }

    public static void putH5Cache(String key, Object object, boolean remain) {
        h5Sp(remain).edit().putString(key, object == null ? null : object.toString()).apply();
    }

    /**
     * 清除全部 H5 缓存；当前为门户应用时只清除该门户的缓存。
     */
    public static void clearH5Cache(boolean remain) {
        String prefix = portalPrefix();
        SharedPreferences sp = h5Sp(remain);
        if (prefix.isEmpty()) {
            sp.edit().clear().apply();
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // Removals collect in one editor and only take effect on apply, so the key set being
        // iterated is not changed; with prefix "12-", "12-list" is removed and "34-list" stays.
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void clearH5Cache(String key, boolean remain) {
        // Here the prefix is prepended: portal id 12 with key "list" removes "12-list", and
        // outside a portal it removes just "list".
        h5Sp(remain).edit().remove(portalPrefix() + key).apply();
    }

    private static String portalPrefix() {
        com.dorsanix.client.component.bean.PortalH5ToAppBean bean = ProtalUtils.getInstance().getPortalH5ToAppBean();
        // Empty unless a portal bean with args is set; the id is concatenated as it is.
        return bean != null && bean.getArgs() != null ? bean.getArgs().getId() + "-" : "";
    }

    // ---- 对象（如 IM 登录信息 imLoginInfo）序列化后按 Base64 存取，null 即删除 ----
    public static void setObject(String key, java.io.Serializable object) {
        if (object == null) {
            remove(key);
            return;
        }
        try (java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
             java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(object);
            out.flush();
            // NO_WRAP keeps the encoding on one line; on IOException nothing is stored and any
            // earlier value stays.
            put(key, android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP));
        } catch (java.io.IOException e) {
            LogUtil.log("SpUtils.setObject error:" + e.getMessage());
        }
    }

    public static Object getObject(String key) {
        // A missing key reads as "" and gives null; bad Base64, a changed class or any other read
        // failure is logged and also gives null.
        String text = (String) get(key, "");
        if (android.text.TextUtils.isEmpty(text)) {
            return null;
        }
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(android.util.Base64.decode(text, android.util.Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            LogUtil.log("SpUtils.getObject error:" + e.getMessage());
            return null;
        }
    }
}
