package com.dorsanix.client.component.bean.event;

/**
 * 打开主页侧栏
 */
public class OpenSideMenuEvent {
}
