package com.dorsanix.client.component.bean.event;

/**
 * H5 请求开始定位。
 */
public class StartLocationEvent {
}
