package com.dorsanix.client.component.bean.sildimenubean;

/**
 * 切换机构刷新 token 接口的返回：新 token。
 */
public class RefreshOrgBen {
    private boolean opFlag;
    private String serviceResult;
}
