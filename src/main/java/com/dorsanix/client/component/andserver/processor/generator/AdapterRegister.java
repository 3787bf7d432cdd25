package com.dorsanix.client.component.andserver.processor.generator;

import android.content.Context;

import com.dorsanix.client.component.controller.TestControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Written by hand in place of the class AndServer's annotation processor generates. AndServer's
 * ComponentRegister finds it through the asset file "com.dorsanix.client.component.andserver" and
 * registers the adapters of the server's group.
 */
public final class AdapterRegister implements OnRegister {
    private Map<String, List<HandlerAdapter>> mMap;

    public AdapterRegister() {
        this.mMap = new HashMap<>();
        List<HandlerAdapter> defaultList = new ArrayList<>();
        defaultList.add(new TestControllerAdapter());
        this.mMap.put("default", defaultList);
    }

    @Override
    public void onRegister(Context context, String group, Register register) {
        List<HandlerAdapter> list = mMap.get(group);
        if (list != null && !list.isEmpty()) {
            for (HandlerAdapter adapter : list) {
                register.addAdapter(adapter);
            }
        }
    }
}
