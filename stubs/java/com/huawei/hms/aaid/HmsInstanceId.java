// Stand-in for Huawei push's token API (not served by any registry): there is no HMS Core on this
// device, so getToken fails the way it does where HMS Core is missing.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static final int SERVICE_MISSING = 1;

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String tokenScope) throws ApiException {
        throw new ApiException(SERVICE_MISSING, "HMS Core is not available on this device");
    }
}
