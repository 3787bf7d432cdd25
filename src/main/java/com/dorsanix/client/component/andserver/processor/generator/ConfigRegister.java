/*
 * Applies a server group's WebConfig to AndServer's Register. The constructor maps only the
 * default group to AppConfig. onRegister lets that config fill a fresh Delegate, then registers
 * each website it declared as a handler adapter and passes on its multipart settings.
 */
package com.dorsanix.client.component.andserver.processor.generator;

import android.content.Context;

import com.dorsanix.client.component.controller.AppConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Written by hand in place of the class AndServer's annotation processor generates: applies the
 * group's WebConfig (websites and multipart settings) to the server.
 */
public final class ConfigRegister implements OnRegister {
    private Map<String, WebConfig> mMap;

    public ConfigRegister() {
        this.mMap = new HashMap<>();
        this.mMap.put("default", new AppConfig());
    }

    @Override
    public void onRegister(Context context, String group, Register register) {
        WebConfig config = mMap.get(group);
        // A group with no config registers nothing, so only the default group gets websites or
        // multipart settings.
        if (config == null) {
            return;
        }
        Delegate delegate = Delegate.newInstance();
        config.onConfig(context, delegate);
        List<Website> websites = delegate.getWebsites();
        if (websites != null) {
            for (Website website : websites) {
                register.addAdapter(website);
            }
        }
        Multipart multipart = delegate.getMultipart();
        // When the config declares no multipart settings, setMultipart is skipped.
        if (multipart != null) {
            register.setMultipart(multipart);
        }
    }
}
