/*
 * Shows one main-screen tab in its own MyWebView and bridges that page to the app. Each time the
 * view is created, a new WebView gets a WebJsFunction exposed to page script, and the package
 * named by the "toolBarBean" argument is loaded into it through WebActivity.loadPackage. Page
 * calls arrive in webCallApp/webCallAppV2 and go to WebActivity's static handlers with this
 * fragment's JsDataModel. Answers come back through onResponseSuccess/onResponseFailed or EventBus
 * events, and appCallWeb sends them to the page. EventBus registration lasts from onCreateView to
 * onDestroyView, and onDestroyView also releases the model and destroys the WebView.
 */
package com.dorsanix.client.component.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.dorsanix.client.component.activity.WebActivity;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.ToolBarBeanMy;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.event.AppCallWebEvent;
import com.dorsanix.client.component.bean.event.H5TakeControlEvent;
import com.dorsanix.client.component.bean.event.LocationEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.view.MyWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面的一个 Tab 页：加载该 Tab 资源包的页面，有自己的 WebJsFunction；H5 可接管返回键（H5TakeControlEvent）。
 */
public class WebFragment extends Fragment implements WebJsFunction.CallbackJsFun, JsDataContract.JsGetDataView {
    private static final String TAG = "WebFragment";
    private MyWebView webView;
    private WebJsFunction webJsFunction;
    private JsDataModel jsDataModel;
    /**
     * Set only by an H5TakeControlEvent whose webView is this fragment's own; the host reads it
     * through isH5ControlGoBack.
     */
    private boolean h5ControlGoBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh WebView and bridge are built on every view creation, so recreating the view
        // reloads the page from scratch.
        webView = new MyWebView(requireActivity());
        webJsFunction = new WebJsFunction(requireActivity(), webView, this);
        // Page script reaches the bridge under this exact name, so renaming it breaks every page
        // that calls it.
        webView.addJavascriptInterface(webJsFunction, "DorsanixJsApi");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed page load is replaced by the retry page for the failing URL.
                AppUtils.showWebViewRetryPage(view, failingUrl, false);
            }
        });
        // toString() gives this fragment instance's identity string; the same string is matched
        // against WebSocketProxyResultEvent.from, so both uses must stay the same. The token is
        // read once, when the view is created.
        jsDataModel = new JsDataModel(this, (String) SpUtils.get("token", ""), toString());
        // With no arguments or no bean, nothing is loaded, but the WebView is still returned and
        // the fragment still registers for events.
        ToolBarBeanMy bean = getArguments() == null ? null : getArguments().getParcelable("toolBarBean");
        if (bean != null) {
            WebActivity.loadPackage(requireActivity(), webView, webJsFunction, bean.getWeb_app_id(), bean.getUrl_path(), null);
        }
        // Registration comes after webJsFunction and jsDataModel are assigned, because every
        // subscriber uses one of them.
        EventBus.getDefault().register(this);
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregister first, so no event is delivered to a bridge whose model is released and whose
        // WebView is destroyed.
        EventBus.getDefault().unregister(this);
        jsDataModel.release();
        webView.destroy();
    }

    public boolean isH5ControlGoBack() {
        return h5ControlGoBack;
    }

    public void setH5ControlGoBack(boolean h5ControlGoBack) {
        this.h5ControlGoBack = h5ControlGoBack;
    }

    /**
     * 页面能后退时后退并返回 true
     */
    public boolean canGoBack() {
        // webView is null before the first onCreateView, so the check returns false then instead
        // of throwing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void webCallApp(String msg) {
        // The empty lambda is passed as WebActivity's completion callback, so this tab does
        // nothing extra when the call finishes.
        WebActivity.webCallApp(msg, (BaseWebActivity) requireActivity(), webJsFunction, jsDataModel, () -> {
        });
    }

    @Override
    public void webCallAppV2(String msg) {
        WebActivity.webCallAppV2(msg, jsDataModel);
    }

    @Override
    public void webCallSn(String sn) {
        // The serial is only logged; nothing is sent back to the page.
        Log.e(TAG, "WebFragment.webCallSn():" + sn);
    }

    @Override
    public void onResponseSuccess(String url, String sn, String result, boolean isOnCache) {
        // The result goes back to the page under the same sn the page sent, so the page can match
        // it to its pending call.
        webJsFunction.appCallWeb(sn, result);
    }

    @Override
    public void onResponseFailed(String url, String sn, String errorCode) {
        // Failures also answer on the same sn, with the error code as the data, so the page tells
        // success from failure by content alone.
        webJsFunction.appCallWeb(sn, errorCode);
    }

    /**
     * 本页 H5 在 Activity 上发起的选择与权限申请，结果由 MainActivity 转交
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the bridge, which owns the pending H5 chooser and permission
        // callbacks.
        webJsFunction.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results take the same path: they are delegated to the bridge.
        webJsFunction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
        // Every registered fragment receives every proxy result, so only events whose from equals
        // this instance's identity string, the one given to JsDataModel, are handled.
        if (!toString().equals(event.from)) {
            return;
        }
        // A non-null failedArgsV2 means the proxied V2 call failed, and it is retried through the
        // model with the flag set to true; otherwise the proxy's response goes to the page under
        // the original sn.
        if (event.failedArgsV2 != null) {
            jsDataModel.getJsDataV2(event.failedArgsV2, true);
        } else {
            webJsFunction.appCallWeb(event.oriSn, event.responseStr);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppCallWebEvent(AppCallWebEvent event) {
        // No origin check: every live WebFragment forwards each AppCallWebEvent to its own page.
        webJsFunction.appCallWeb(event.getSn(), event.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onH5TakeControlEvent(H5TakeControlEvent event) {
        // Compared by reference, so only the event raised for this fragment's WebView changes its
        // back-key setting.
        if (event.webView == webView) {
            h5ControlGoBack = event.h5ControlGoBack;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        // Location replies are not filtered either; each live tab passes them to its own bridge.
        WebActivity.replyLocation(webJsFunction, event);
    }
}
