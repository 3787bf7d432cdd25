// Stand-in for the DingTalk share SDK (not served by any registry): the share API.
package com.android.dingtalk.share.ddsharemodule;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

public interface IDDShareApi {
    boolean isDDAppInstalled();

    boolean isDDSupportAPI();

    /** false when DingTalk cannot take it */
    boolean sendReq(SendMessageToDD.Req req);
}
