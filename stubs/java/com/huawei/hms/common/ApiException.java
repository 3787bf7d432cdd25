// Stand-in for Huawei Mobile Services (not served by any registry): a failed HMS call.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
