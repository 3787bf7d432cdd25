/*
 * Fetches client info with a token passed in by the caller and gives the view either a parsed
 * QueryAppClientInfoBean or an error message. Every outcome, including a parse error, is posted to
 * the application handler. The context and token given to the constructor are not stored; only the
 * view is kept.
 */
package com.dorsanix.client.component.model;

import android.content.Context;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.QueryAppClientInfoBean;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.AppClientInfoContract;
import com.dorsanix.client.component.utils.GsonUtils;

/**
 * 第三方模块相关接口。context 与 token 可为空：查询客户端信息时 token 由调用方传入。
 */
public class ThirdModuleModel {
    private static final String TAG = "ThirdModuleModel";
    private final AppClientInfoContract.QueryAppClientInfoContract queryAppClientInfoView;

    public ThirdModuleModel(Context context, String token, AppClientInfoContract.QueryAppClientInfoContract queryAppClientInfoView) {
        this.queryAppClientInfoView = queryAppClientInfoView;
    }

    public void queryAppClientInfo(String token) {
        OkHttpUtil.getInstance().queryAppClientInfo(token, new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                QueryAppClientInfoBean bean;
                try {
                    // A Gson parse error is caught so it reaches the view as a failure with the
                    // exception message instead of escaping the HTTP callback.
                    bean = GsonUtils.getInstance().fromJson(data, QueryAppClientInfoBean.class);
                } catch (Exception e) {
                    Log.e(TAG, "queryAppClientInfo parse error:" + e.getMessage());
                    DorsanixCloudApplication.handler.post(() -> queryAppClientInfoView.onQueryAppClientInfoContractFailed(e.getMessage()));
                    return;
                }
                DorsanixCloudApplication.handler.post(() -> queryAppClientInfoView.onQueryAppClientInfoContractSuccess(bean));
            }

            @Override
            public void onFailure() {
                // A network failure gives the view a fixed message rather than any detail from the
                // request.
                DorsanixCloudApplication.handler.post(() -> queryAppClientInfoView.onQueryAppClientInfoContractFailed("查询客户端信息失败"));
            }
        });
    }
}
