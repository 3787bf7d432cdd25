/*
 * Callbacks for the client-info query.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.QueryAppClientInfoBean;

public class AppClientInfoContract {
    /**
     * 查询APP客户端信息（是否使用 websocket 代理、是否加密）的结果，在主线程回调。
     */
    public interface QueryAppClientInfoContract {
        void onQueryAppClientInfoContractSuccess(QueryAppClientInfoBean result);

        void onQueryAppClientInfoContractFailed(String err);
    }
}
