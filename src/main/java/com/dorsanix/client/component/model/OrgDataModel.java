/*
 * Exchanges the saved token for a new one when switching organization, and reports to a view on
 * the application handler. The current token is read from SharedPreferences on each call. On
 * success the new serviceResult overwrites it there along with a new curTimeMillis, and then the
 * full response is parsed into RefreshOrgBen for the view.
 */
package com.dorsanix.client.component.model;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.OrgDataContract;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;

import org.json.JSONObject;

/**
 * 切换机构：用当前 token 换取新机构的 token，成功后保存新 token
 */
public class OrgDataModel {
    private final OrgDataContract.RefreshDataView view;

    public OrgDataModel(OrgDataContract.RefreshDataView view) {
        this.view = view;
    }

    public void refreshToken(String json) {
        // The token is read at call time, not at construction, so a token saved by another flow is
        // picked up; it defaults to "" when absent.
        OkHttpUtil.getInstance().refreshToken((String) SpUtils.get("token", ""), json, new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.optBoolean("opFlag")) {
                        // If opFlag is true but serviceResult is missing, getString throws before
                        // anything is saved, and the catch below reports a failure.
                        SpUtils.put("token", object.getString("serviceResult"));
                        SpUtils.put("curTimeMillis", Long.toString(System.currentTimeMillis()));
                        RefreshOrgBen bean = GsonUtils.getInstance().fromJson(data, RefreshOrgBen.class);
                        DorsanixCloudApplication.handler.post(() -> view.onRefreshSuccess(bean));
                    } else {
                        String error = object.optString("errorMsg");
                        DorsanixCloudApplication.handler.post(() -> view.onRefreshFailed(error));
                    }
                } catch (Exception e) {
                    // JSON and Gson errors both end here; the message passed to the view is the
                    // exception's own, which may be null.
                    DorsanixCloudApplication.handler.post(() -> view.onRefreshFailed(e.getMessage()));
                }
            }

            @Override
            public void onFailure() {
                DorsanixCloudApplication.handler.post(() -> view.onRefreshFailed("网络错误"));
            }
        });
    }
}
