/*
 * Whitespace here is whatever String.trim strips, meaning any character up to U+0020.
 */
package com.dorsanix.client.component.utils;

/**
 * 字符串工具。
 */
public class StringUtils {
    /**
     * null、空串或只有空白时为 true。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }
}
