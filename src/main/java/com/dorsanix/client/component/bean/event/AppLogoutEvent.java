package com.dorsanix.client.component.bean.event;

/**
 * 退出登录，主页收到后回到登录页
 */
public class AppLogoutEvent {
}
