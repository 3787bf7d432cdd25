package com.dorsanix.client.component;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.databases.greendao.DaoMaster;
import com.dorsanix.client.component.databases.greendao.DaoSession;
import com.dorsanix.client.component.service.LocationService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 组件库的 Application：保存全局 Context、应用配置、线程池与主线程 Handler。
 */
public class DorsanixCloudApplication extends Application {
    private static Context context;
    private static AppConfigDataBean appConfigDataBean = new AppConfigDataBean();
    public static ExecutorService threadUtils = Executors.newFixedThreadPool(4);
    public static ExecutorService threadUtils2 = Executors.newSingleThreadExecutor();
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        locationService = new LocationService(context);
    }

    public static Context getApplicationsContext() {
        return context;
    }

    public static AppConfigDataBean getAppConfigDataBean() {
        return appConfigDataBean;
    }

    // region part 3: 本地数据库（greenDAO），首次使用时打开
    private static final String DB_NAME = "dorsanix.db";
    private static DaoSession daoSession;
    private static Context daoContext;

    public static synchronized DaoSession getDaoSession() {
        // 按 Application 的 Context 打开，Context 变了（新的 Application）就重新打开
        if (daoSession == null || daoContext != context) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            daoContext = context;
        }
        return daoSession;
    }
    // endregion
}
