/*
 * Result callbacks for switching organization by refreshing the token.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;

/**
 * 切换机构（刷新 token）的回调
 */
public class OrgDataContract {
    public interface RefreshDataView {
        void onRefreshSuccess(RefreshOrgBen bean);

        void onRefreshFailed(String error);
    }
}
