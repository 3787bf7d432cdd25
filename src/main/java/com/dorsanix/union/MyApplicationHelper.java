/*
 * Eager singleton holding the MyApplication instance. getApplication returns null until
 * MyApplication.onCreate has called the package-private setter.
 */
package com.dorsanix.union;

/**
 * 持有应用壳的 Application，供不能直接拿到它的页面调用 initData。
 */
public class MyApplicationHelper {
    private static final MyApplicationHelper INSTANCE = new MyApplicationHelper();
    private MyApplication application;

    public static MyApplicationHelper getInstance() {
        return INSTANCE;
    }

    void setApplication(MyApplication application) {
        this.application = application;
    }

    public MyApplication getApplication() {
        return application;
    }
}
