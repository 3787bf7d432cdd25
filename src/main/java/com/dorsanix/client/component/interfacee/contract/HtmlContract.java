/*
 * Callback interfaces that HtmlZipModel calls for each of its requests. Each pair gets either the
 * parsed bean or an error string: the server's errorMsg, an exception message, or "网络错误" when the
 * request itself failed. Both methods are posted through DorsanixCloudApplication.handler, so
 * implementations run on that handler's thread and can touch views from there.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;

/**
 * HtmlZipModel 各接口的回调
 */
public class HtmlContract {
    /** H5包设置 */
    public interface HtmlCodeView {
        void onHtmlSuccess(AppZipBean bean);

        void onHtmlFaile(String error);
    }

    /** H5包版本上报 */
    public interface UpdateJsonInfoCodeView {
        void onSaveSuccess(UpdateInfoVBean bean);

        void onSaveFaile(String error);
    }

    /** 底部栏、右上角按钮和侧栏 */
    public interface QueryToolBarMenusInfoCodeView {
        void onQuerySuccess(ToolBarBean bean);

        void onQueryFaile(String error);
    }

    /** 当前机构与头像 */
    public interface OrganizationInfoCodeView {
        void onOrganizationSuccss(HumanOrganizationBean bean);

        void onOrganizationFaile(String error);
    }

    /** 用户信息 */
    public interface YaoFaCaiInfoView {
        void onYaoFaCaiInfoSuccess(YfcUserBean bean);

        void onYaoFaCaiInfoFaile(String error);
    }

    /** 应用版本更新 */
    public interface AppClientUpdate {
        void onUpdateSuccess(AppClientUpdateBean bean);

        void onUpdateFaile(String error);
    }
}
