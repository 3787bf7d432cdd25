/*
 * Declares the callback a view implements to receive a request's result or error code.
 */
package com.dorsanix.client.component.interfacee.contract;

public class JsDataContract {
    public interface JsGetDataView {
        void onResponseSuccess(String url, String functionFlag, String result, boolean isOnCache);

        void onResponseFailed(String url, String functionFlag, String errorCode);
    }
}
