/*
 * Runs the main-page and splash-screen requests through OkHttpUtil and reports each outcome to one
 * HtmlContract callback. callBack turns the raw response into a parsed bean or an error string. It
 * parses on the network thread and posts only the final call to DorsanixCloudApplication.handler.
 * Each public method pairs one endpoint with one callback field, so that field must be non-null
 * before the method is called.
 */
package com.dorsanix.client.component.model;

import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.utils.GsonUtils;

import org.json.JSONObject;

/**
 * 主页与启动页的接口：底部栏、机构、H5包设置、版本更新、H5包版本上报。结果在主线程回调给对应的 View。
 */
public class HtmlZipModel {
    private static final String TAG = "HtmlZipModel";
    private HtmlContract.HtmlCodeView htmlCodeView;
    private final HtmlContract.UpdateJsonInfoCodeView updateJsonInfoCodeView;
    private HtmlContract.QueryToolBarMenusInfoCodeView toolBarView;
    private HtmlContract.OrganizationInfoCodeView organizationView;
    /**
     * Views left unset by the constructor used are null; calling a method whose view is null
     * throws when its result arrives.
     */
    private final HtmlContract.AppClientUpdate appClientUpdate;

    /**
     * 主页用；用户信息接口主页不再调用，yaoFaCaiInfoView 不保存
     */
    public HtmlZipModel(HtmlContract.HtmlCodeView htmlCodeView, HtmlContract.UpdateJsonInfoCodeView updateJsonInfoCodeView,
                        HtmlContract.QueryToolBarMenusInfoCodeView toolBarView, HtmlContract.OrganizationInfoCodeView organizationView,
                        HtmlContract.YaoFaCaiInfoView yaoFaCaiInfoView, HtmlContract.AppClientUpdate appClientUpdate) {
        // The short constructor sets only the two final fields, so a splash-screen instance can
        // use only updateApp and updatePackageInfo.
        this(updateJsonInfoCodeView, appClientUpdate);
        this.htmlCodeView = htmlCodeView;
        this.toolBarView = toolBarView;
        this.organizationView = organizationView;
    }

    /**
     * 启动页用：版本更新与H5包版本上报
     */
    public HtmlZipModel(HtmlContract.UpdateJsonInfoCodeView updateJsonInfoCodeView, HtmlContract.AppClientUpdate appClientUpdate) {
        this.updateJsonInfoCodeView = updateJsonInfoCodeView;
        this.appClientUpdate = appClientUpdate;
    }

    /**
     * Links the generic parsing in callBack to the specific view method called for each request.
     */
    private interface Result<T> {
        void success(T bean);

        void faile(String error);
    }

    /**
     * opFlag 为 true 时按 cls 解析并回调 success，否则回调 faile(errorMsg)；网络失败为"网络错误"
     */
    private static <T> OkHttpUtil.HttpCallBack callBack(Class<T> cls, Result<T> result) {
        // {"opFlag":true,...} is parsed from the whole body into cls and passed to success.
        // {"opFlag":false,"errorMsg":"x"} calls faile("x"), and a missing errorMsg gives "".
        // Malformed JSON calls faile with the exception message.
        return new OkHttpUtil.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.optBoolean("opFlag")) {
                        // Parsing runs on the OkHttp thread; only the finished bean is handed to
                        // the handler.
                        T bean = GsonUtils.getInstance().fromJson(data, cls);
                        DorsanixCloudApplication.handler.post(() -> result.success(bean));
                    } else {
                        String error = object.optString("errorMsg");
                        DorsanixCloudApplication.handler.post(() -> result.faile(error));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "HtmlZipModel parse error:" + e.getMessage());
                    DorsanixCloudApplication.handler.post(() -> result.faile(e.getMessage()));
                }
            }

            @Override
            public void onFailure() {
                // Network failures and non-2xx responses both arrive here and give the fixed
                // "网络错误" message.
                DorsanixCloudApplication.handler.post(() -> result.faile("网络错误"));
            }
        };
    }

    public void queryToolBar(String token) {
        OkHttpUtil.getInstance().queryToolBar(token, callBack(ToolBarBean.class, new Result<ToolBarBean>() {
            @Override
            public void success(ToolBarBean bean) {
                // Runs on the handler's thread and delivers the toolbar, top-right button and side
                // menu data.
                toolBarView.onQuerySuccess(bean);
            }

            @Override
            public void faile(String error) {
                toolBarView.onQueryFaile(error);
            }
        }));
    }

    public void getOrganizationList(String token) {
        OkHttpUtil.getInstance().getOrganizationList(token, callBack(HumanOrganizationBean.class, new Result<HumanOrganizationBean>() {
            @Override
            public void success(HumanOrganizationBean bean) {
                organizationView.onOrganizationSuccss(bean);
            }

            @Override
            public void faile(String error) {
                organizationView.onOrganizationFaile(error);
            }
        }));
    }

    public void updateZipSetting(String token) {
        // Uses the zip-setting endpoint; the result goes to htmlCodeView.
        OkHttpUtil.getInstance().queryZipSetting(token, callBack(AppZipBean.class, new Result<AppZipBean>() {
            @Override
            public void success(AppZipBean bean) {
                htmlCodeView.onHtmlSuccess(bean);
            }

            @Override
            public void faile(String error) {
                htmlCodeView.onHtmlFaile(error);
            }
        }));
    }

    public void updateApp(String token) {
        // The request body carries the configured appType.
        OkHttpUtil.getInstance().checkUpdate(token, callBack(AppClientUpdateBean.class, new Result<AppClientUpdateBean>() {
            @Override
            public void success(AppClientUpdateBean bean) {
                appClientUpdate.onUpdateSuccess(bean);
            }

            @Override
            public void faile(String error) {
                appClientUpdate.onUpdateFaile(error);
            }
        }));
    }

    /**
     * @param json 新解压的H5包列表 [{software_id, version_id}]
     */
    public void updatePackageInfo(String token, String json) {
        // The JSON array is passed through to the server unchanged.
        OkHttpUtil.getInstance().updatePackageInfo(token, json, callBack(UpdateInfoVBean.class, new Result<UpdateInfoVBean>() {
            @Override
            public void success(UpdateInfoVBean bean) {
                updateJsonInfoCodeView.onSaveSuccess(bean);
            }

            @Override
            public void faile(String error) {
                updateJsonInfoCodeView.onSaveFaile(error);
            }
        }));
    }
}
