/*
 * Declares only the callback through which the side-bar organization list hands the chosen
 * organization entry to the page that implements it.
 */
package com.dorsanix.client.component.adapter;

import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;

/**
 * 侧栏机构列表：主页实现其回调
 */
public class MainDrOrganizationAdapter {
    public interface OnOrganizationLibraryListener {
        void onOrSelected(HumanOrganizationBean.ServiceResultBean.DataOwnerOrgListBean dataOwnerOrgListBean);
    }
}
