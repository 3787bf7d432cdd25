/*
 * Declares only the callback a side-menu page implements: one method receives a chosen menu entry,
 * the other a focused item index.
 */
package com.dorsanix.client.component.adapter;

import com.dorsanix.client.component.bean.ToolBarBean;

/**
 * 侧栏菜单：主页实现其回调
 */
public class MainDrawerAdapter {
    public interface OnMusicLibraryListener {
        void onTabSelected(ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean);

        void onFocusSelected(int item);
    }
}
