/*
 * Holds the process-wide state that the component library shares: the application Context captured
 * in onCreate, one AppConfigDataBean, two executors, a main-thread Handler and the
 * LocationService. Other classes reach these through static members, so getApplicationsContext,
 * getDaoSession and startMyService only work after onCreate has set the context. getDaoSession
 * opens the greenDAO database lazily. startMyService builds one AndServer web server bound to the
 * host of LOCAL_HOST and to PORT from the config. A lifecycle callback counts started activities
 * and posts TencentIMEvent on EventBus when the app as a whole leaves or returns to the
 * foreground.
 */
package com.dorsanix.client.component;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.databases.greendao.DaoMaster;
import com.dorsanix.client.component.databases.greendao.DaoSession;
import com.dorsanix.client.component.service.LocationService;
import com.dorsanix.client.component.utils.SpUtils;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 组件库的 Application：保存全局 Context、应用配置、线程池与主线程 Handler。
 */
public class DorsanixCloudApplication extends Application {
    private static Context context;
    /**
     * Created with the class, so every caller gets the same instance, and startMyService and
     * WebActivity.loadPackage read LOCAL_HOST and PORT from it.
     */
    private static AppConfigDataBean appConfigDataBean = new AppConfigDataBean();
    /**
     * Fixed pool of four threads used for background work such as bitmap loading and unzipping;
     * tasks beyond four wait in its queue.
     */
    public static ExecutorService threadUtils = Executors.newFixedThreadPool(4);
    /**
     * One worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static ExecutorService singleThreadUtils = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main Looper, so runnables posted here run on the UI thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before anything reads the static context; the LocationService built next and
        // every static getter rely on it.
        context = getApplicationContext();
        locationService = new LocationService(context);
        // Registered once for the whole process, so the callback's counters span all activities.
        registerActivityLifecycleCallbacks(new ForegroundCallbacks());
    }

    public static Context getApplicationsContext() {
        return context;
    }

    public static AppConfigDataBean getAppConfigDataBean() {
        return appConfigDataBean;
    }

    // region 本地数据库（greenDAO），首次使用时打开
    private static final String DB_NAME = "dorsanix.db";
    private static DaoSession daoSession;
    private static Context daoContext;

    /**
     * Synchronized so that two threads can't each open a helper and a session at the same time.
     */
    public static synchronized DaoSession getDaoSession() {
        // 按 Application 的 Context 打开，Context 变了（新的 Application）就重新打开
        if (daoSession == null || daoContext != context) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            // getWritableDb opens or creates the database file named DB_NAME; the session from
            // newSession is cached until the context changes.
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            daoContext = context;
        }
        return daoSession;
    }
    // endregion

    private static Server server;

    /**
     * 启动本地web服务（LOCAL_HOST:PORT）：files/App 下的H5包和 TestController 的接口
     */
    public static synchronized void startMyService() {
        // Only the host part of LOCAL_HOST is used; the scheme is dropped, so the server binds to
        // the bare host name or IP.
        String host = Uri.parse(appConfigDataBean.LOCAL_HOST).getHost();
        // H5 包的本地地址 http://ip:PORT/... 由 WebJsFunction 按 ip 拼出
        SpUtils.put(WebJsFunction.IP, host);
        // The early return keeps repeated calls from starting a second server.
        if (server != null && server.isRunning()) {
            return;
        }
        try {
            // The server is built only once; after a stop, later calls reuse the same instance and
            // just call startup again, so a changed host or PORT is not picked up.
            if (server == null) {
                server = AndServer.webServer(context)
                        .inetAddress(InetAddress.getByName(host))
                        .port(appConfigDataBean.PORT)
                        .timeout(10, TimeUnit.SECONDS)
                        .listener(new Server.ServerListener() {
                            @Override
                            public void onStarted() {
                                Log.d("AndServer", "本地服务已启动:" + appConfigDataBean.LOCAL_HOST + ":" + appConfigDataBean.PORT);
                            }

                            @Override
                            public void onStopped() {
                                Log.d("AndServer", "本地服务已停止");
                            }

                            @Override
                            public void onException(Exception e) {
                                Log.e("AndServer", "本地服务异常:" + e.getMessage());
                            }
                        })
                        .build();
            }
            // Exceptions thrown here or while resolving the host are caught and logged, and the
            // method returns normally either way; errors reported later arrive through the
            // listener's onException.
            server.startup();
        } catch (Exception e) {
            Log.e("AndServer", "startMyService error:" + e.getMessage());
        }
    }

    // region 前后台切换：最后一个页面不可见时发 TencentIMEvent(200)，从后台回来时发 TencentIMEvent(100)
    private static final class ForegroundCallbacks implements ActivityLifecycleCallbacks {
        /**
         * Number of activities currently between onStart and onStop, counted across the whole app.
         */
        private int startedCount;
        /**
         * Starts false, so the first activity start after launch posts nothing; only a return
         * after a background transition posts an event.
         */
        private boolean inBackground;

        @Override
        public void onActivityStarted(android.app.Activity activity) {
            startedCount++;
            // Only the step from zero to one started activity counts as coming back, and only when
            // the stop side has set inBackground.
            if (startedCount == 1 && inBackground) {
                inBackground = false;
                org.greenrobot.eventbus.EventBus.getDefault().post(new com.dorsanix.client.component.bean.event.TencentIMEvent(100));
            }
        }

        @Override
        public void onActivityStopped(android.app.Activity activity) {
            startedCount--;
            // A stop caused by rotation or another configuration change is skipped, because the
            // recreated activity starts again right after; otherwise a count of zero means no
            // activity is visible.
            if (startedCount == 0 && !activity.isChangingConfigurations()) {
                inBackground = true;
                org.greenrobot.eventbus.EventBus.getDefault().post(new com.dorsanix.client.component.bean.event.TencentIMEvent(200));
            }
        }

        @Override
        public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(android.app.Activity activity) {
        }

        @Override
        public void onActivityPaused(android.app.Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(android.app.Activity activity) {
        }
    }
    // endregion
}
