/*
 * Shown when a token exists. It shows a loading indicator, starts the local service, asks the
 * server for the doctor's organisations and then opens MainActivity. Both callback outcomes are
 * posted to the UI thread before openMain runs. openMain opens the main screen with LOGIN set in
 * every case. Only a reply whose opFlag is true adds the organisation list and the index of the
 * saved dataOwnerOrgId.
 */
package com.dorsanix.union.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.MainActivity;
import com.dorsanix.client.component.base.BaseActivity;
import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 加载页（已有 token）：查询医生所在机构，定位当前机构后进入主页。查询失败时不带机构列表进入主页，
 * 由主页自行校验 token。
 */
public class LoadingActivity extends BaseActivity {
    private static final String TAG = "ZT5-LoadingActivity";

    public static Class<? extends Activity> classByOrentation(Context context) {
        return LoadingActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        showLoading(getString(R.string.loading_hhr));
        // 主页的 H5 包页面由本地 web 服务提供，进入主页前启动（主页加载失败时会再启动）
        DorsanixCloudApplication.startMyService();
        // A missing token is sent as an empty string.
        OkHttpUtil.getInstance().queryDoctorOrganize((String) SpUtils.get("token", ""), new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                runOnUiThread(() -> openMain(data));
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> openMain(null));
            }
        });
    }

    private void openMain(String data) {
        hideLoading();
        Intent intent = new Intent(this, MainActivity.classByOrentation(this));
        try {
            // A null reply, which comes from onFailure, skips the organisation extras but still
            // opens the main screen. Any parse error or missing field throws into the catch below
            // and has the same effect.
            JsonObject reply = data == null ? null : JsonParser.parseString(data).getAsJsonObject();
            if (reply != null && reply.get("opFlag").getAsBoolean()) {
                JsonArray orgs = reply.getAsJsonObject("serviceResult").getAsJsonArray("data");
                String dataOwnerOrgId = (String) SpUtils.get("dataOwnerOrgId", "");
                // Position defaults to 0, and the loop keeps the last match. For orgs [org01,
                // org02] and a saved org02 it becomes 1. With no match it stays 0.
                int position = 0;
                for (int i = 0; i < orgs.size(); i++) {
                    if (dataOwnerOrgId.equals(orgs.get(i).getAsJsonObject().get("orgId").getAsString())) {
                        position = i;
                    }
                }
                // The same JSON array is converted to DataDTO beans, so the indices of the
                // Serializable list MainActivity receives line up with position.
                ArrayList<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO> list = GsonUtils.getInstance().fromJson(orgs,
                        new TypeToken<ArrayList<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO>>() {}.getType());
                intent.putExtra(MainActivity.EXTRA_DOCTOR_ORGANIZE_LIST, (Serializable) list);
                intent.putExtra(MainActivity.EXTRA_CURRENT_DOCTOR_ORG_SELECT_POSITION, position);
            } else {
                Log.w(TAG, "queryDoctorOrganize failed:" + data);
            }
        } catch (Exception e) {
            Log.e(TAG, "openMain error:" + e.getMessage());
        }
        // LOGIN is added on the failure path as well.
        intent.putExtra(MainActivity.LOGIN, true);
        startActivity(intent);
        // finish removes the loading page, so pressing back on the main screen does not return
        // here.
        finish();
    }
}
