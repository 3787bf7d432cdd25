// Stand-in for billy CC, the component bus (not served by any registry): the result of a component call.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_NO_COMPONENT_FOUND = -5;
    public static final int CODE_ERROR_UNSUPPORTED_ACTION_NAME = -12;

    private final int code;
    private final String errorMessage;
    private final Map<String, Object> dataMap;

    CCResult(int code, String errorMessage, Map<String, Object> dataMap) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.dataMap = dataMap;
    }

    public static CCResult success() {
        return new CCResult(CODE_SUCCESS, null, new HashMap<>());
    }

    public static CCResult errorUnsupportedActionName() {
        return new CCResult(CODE_ERROR_UNSUPPORTED_ACTION_NAME, "unsupported action name", new HashMap<>());
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    @Override
    public String toString() {
        // Hand-built: errorMessage null prints as the quoted text null, and data is the map's
        // toString; CC's own builds real JSON.
        return "{\"success\":" + isSuccess() + ",\"code\":" + code + ",\"errorMessage\":\"" + errorMessage
                + "\",\"data\":" + dataMap + "}";
    }
}
