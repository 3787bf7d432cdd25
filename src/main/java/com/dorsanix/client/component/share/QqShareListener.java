/*
 * Turns each share outcome into a short toast; errors are also logged with the SDK's code and
 * message.
 */
package com.dorsanix.client.component.share;

import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 分享结果。
 */
public class QqShareListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        // The response object is ignored, so every completion shows the same success toast.
        ToastUtils.showText("分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        LogUtil.log("QqShareListener", "onError:" + uiError.errorCode + " " + uiError.errorMessage);
        ToastUtils.showText("分享失败：" + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        ToastUtils.showText("分享取消");
    }
}
