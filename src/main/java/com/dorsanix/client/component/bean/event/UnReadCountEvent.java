package com.dorsanix.client.component.bean.event;

/**
 * IM 未读消息总数变化。
 */
public class UnReadCountEvent {
}
