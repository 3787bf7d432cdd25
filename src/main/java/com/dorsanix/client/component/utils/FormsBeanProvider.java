/*
 * Holds one chat-entry forms bean in a process-wide singleton so one screen can set it and others
 * read it; the value is null until set.
 */
package com.dorsanix.client.component.utils;

import com.dorsanix.client.component.bean.ToolBarBean;

/**
 * 保存底部栏数据里的聊天入口，音视频通话和会话列表页用它的 web 应用
 */
public class FormsBeanProvider {
    private static final FormsBeanProvider INSTANCE = new FormsBeanProvider();
    /**
     * volatile makes a value set on one thread visible to readers on other threads.
     */
    private volatile ToolBarBean.ServiceResultBean.FormsBean imFormsBean;

    public static FormsBeanProvider getInstance() {
        return INSTANCE;
    }

    public void setImFormsBean(ToolBarBean.ServiceResultBean.FormsBean imFormsBean) {
        this.imFormsBean = imFormsBean;
    }

    public ToolBarBean.ServiceResultBean.FormsBean getImFormsBean() {
        return imFormsBean;
    }
}
