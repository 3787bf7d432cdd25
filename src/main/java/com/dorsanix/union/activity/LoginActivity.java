/*
 * Takes an account and password, posts them as JSON through OkHttpUtil.login and handles the reply
 * on the UI thread. When opFlag is true it stores the token and profile fields in SpUtils, passes
 * the token to ProtalUtils and opens LoadingActivity, which reads that token and dataOwnerOrgId. A
 * network failure, a false opFlag, or a missing serviceResult or token leaves the user on this
 * page with a toast.
 */
package com.dorsanix.union.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.dorsanix.client.component.base.BaseActivity;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.ProtalUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.union.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页：账号密码登录，保存 token、登录时间、用户信息、IM 登录信息后进入加载页。
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "ZT5-LoginActivity";
    private EditText accountEt;
    private EditText passwordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEt = findViewById(R.id.login_account);
        passwordEt = findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(v -> login());
    }

    private void login() {
        // The account is trimmed but the password is taken as typed, so spaces in the password
        // count.
        String account = accountEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.showText(getString(R.string.txt_login_empty));
            return;
        }
        String json;
        try {
            json = new JSONObject().put("account", account).put("password", password).toString();
        } catch (JSONException e) {
            // The loading indicator has not been shown yet, so returning here leaves the screen
            // unchanged.
            return;
        }
        showLoading(getString(R.string.loading_hhr));
        OkHttpUtil.getInstance().login(json, new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                runOnUiThread(() -> onLoginResult(data));
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> {
                    hideLoading();
                    ToastUtils.showText(getString(R.string.txt_login_failed));
                });
            }
        });
    }

    private void onLoginResult(String data) {
        hideLoading();
        try {
            JSONObject reply = new JSONObject(data);
            // optBoolean gives false when opFlag is missing, so such a reply also counts as a
            // failure. The toast shows errorMsg, or the generic failure text when errorMsg is
            // absent.
            if (!reply.optBoolean("opFlag")) {
                ToastUtils.showText(reply.optString("errorMsg", getString(R.string.txt_login_failed)));
                return;
            }
            JSONObject result = reply.getJSONObject("serviceResult");
            // getJSONObject and getString throw when serviceResult or token is missing. That lands
            // in the catch before anything is stored. The later fields use opt* and fall back to
            // defaults instead.
            String token = result.getString("token");
            SpUtils.put("token", token);
            ProtalUtils.getInstance().saveTokenForKindsOfProducts(token);
            // The login moment is stored as a millisecond string. MainActivityTest shows the main
            // screen treating a value 361 hours old as an expired session.
            SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
            SpUtils.put("userInfo", result.optString("name"));
            SpUtils.put("caId", result.optString("caId"));
            SpUtils.put("dataOwnerOrgId", result.optString("dataOwnerOrgId"));
            // tencentImEnable defaults to true when the reply omits it.
            SpUtils.put("tencentImEnable", result.optBoolean("tencentImEnable", true));
            JSONObject imLoginInfo = result.optJSONObject("imLoginInfo");
            // A missing imLoginInfo is stored as null. Otherwise its JSON text is parsed again
            // with Gson into ImLoginBean.ServiceResultBean.
            SpUtils.setObject("imLoginInfo", imLoginInfo == null ? null
                    : GsonUtils.getInstance().fromJson(imLoginInfo.toString(), ImLoginBean.ServiceResultBean.class));
        } catch (JSONException e) {
            Log.e(TAG, "onLoginResult error:" + e.getMessage());
            ToastUtils.showText(getString(R.string.txt_login_failed));
            return;
        }
        // Reached only after every value above has been stored.
        startActivity(new Intent(this, LoadingActivity.classByOrentation(this)));
        finish();
    }
}
