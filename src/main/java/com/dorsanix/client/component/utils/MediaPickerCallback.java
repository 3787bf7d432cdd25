/*
 * Receives the outcome of one camera, media or file request, keyed by the request's sn.
 */
package com.dorsanix.client.component.utils;

import java.util.List;
import java.util.Map;

/**
 * 拍照、选择媒体和文件的结果（sn 为 H5 协议的 sn）。
 */
public interface MediaPickerCallback {
    void onSuccess(String sn, List<Map<String, String>> resultList);

    void onCancel(String sn);

    void onError(String sn, String error);
}
