// Stand-in for billy CC, the component bus (not served by any registry): a call names a component and
// an action with parameters. A call reaches the component registered under that name, which answers
// with sendCCResult; a name that nothing registered ends with CC's "no such component" failure: at
// once for call(), on a worker thread for callAsync, as CC does.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CC {
    private static final AtomicInteger callIds = new AtomicInteger();
    private static final Map<String, IComponent> components = new ConcurrentHashMap<>();
    private static final Map<String, CCResult> results = new ConcurrentHashMap<>();
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cc-pool");
        t.setDaemon(true);
        return t;
    });

    private final String componentName;
    private final String actionName;
    private final String callId;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        callId = componentName + "_" + callIds.incrementAndGet();
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static void registerComponent(IDynamicComponent component) {
        components.put(component.getName(), component);
    }

    public static void sendCCResult(String callId, CCResult result) {
        results.put(callId, result);
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    public CCResult call() {
        IComponent component = components.get(componentName);
        if (component == null) {
            return new CCResult(CCResult.CODE_ERROR_NO_COMPONENT_FOUND, "no component found for name: " + componentName,
                    new HashMap<>());
        }
        component.onCall(this);
        return results.remove(callId);
    }

    /** Returns the call id. */
    public String callAsync() {
        return callAsync(null);
    }

    /** Returns the call id; callback gets the result on a worker thread. */
    public String callAsync(IComponentCallback callback) {
        pool.execute(() -> {
            CCResult result = call();
            if (callback != null) {
                callback.onResult(this, result);
            }
        });
        return callId;
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private final Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
