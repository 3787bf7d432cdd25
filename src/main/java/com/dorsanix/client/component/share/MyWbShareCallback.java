/*
 * Turns each share outcome into a short toast; errors are also logged with the SDK's error code
 * and message.
 */
package com.dorsanix.client.component.share;

import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.ToastUtils;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * 微博分享结果。
 */
public class MyWbShareCallback implements WbShareCallback {

    @Override
    public void onComplete() {
        ToastUtils.showText("分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        LogUtil.log("MyWbShareCallback", "onError:" + uiError.errorCode + " " + uiError.errorMessage);
        // The SDK's error message is shown to the user as is.
        ToastUtils.showText("分享失败：" + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        ToastUtils.showText("分享取消");
    }
}
