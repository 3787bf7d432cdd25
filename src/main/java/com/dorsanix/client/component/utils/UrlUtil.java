/*
 * Form-encodes text as UTF-8, so "a b&c" becomes "a+b%26c"; null or a failure gives an empty
 * string.
 */
package com.dorsanix.client.component.utils;

import java.net.URLEncoder;

/**
 * URL 编码。
 */
public class UrlUtil {

    public static String getURLEncoderString(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            LogUtil.log("UrlUtil.getURLEncoderString() error:" + e.getMessage());
            return "";
        }
    }
}
