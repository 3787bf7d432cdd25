/*
 * Registers one website with the embedded AndServer server, serving files from the App folder
 * under the app's internal files directory; the folder is resolved from the Context passed to each
 * onConfig call.
 */
package com.dorsanix.client.component.controller;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.StorageWebsite;

import java.io.File;

/**
 * 本地web服务的配置：files/App 下解压的H5包作为网站（/包名/版本/index.html）。
 */
public class AppConfig implements WebConfig {
    @Override
    public void onConfig(Context context, Delegate delegate) {
        delegate.addWebsite(new StorageWebsite(new File(context.getFilesDir(), "App").getAbsolutePath()));
    }
}
