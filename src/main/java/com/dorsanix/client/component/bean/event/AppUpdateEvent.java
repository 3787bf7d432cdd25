package com.dorsanix.client.component.bean.event;

/**
 * 定时检查应用更新。
 */
public class AppUpdateEvent {
}
