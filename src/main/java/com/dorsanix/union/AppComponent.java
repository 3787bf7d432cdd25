/*
 * Handles calls to the dynamic component named AppComponent. The showSplashActivity action
 * restarts the app at the launch screen class chosen by WelcomeActivity.classByOrentation. Every
 * other action gets an unsupported-action result.
 */
package com.dorsanix.union;

import android.content.Context;
import android.content.Intent;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.union.activity.WelcomeActivity;

/**
 * 应用壳的 CC 组件 AppComponent：showSplashActivity 清空任务栈，按保存的屏幕方向重新打开启动页；其它 action 不支持。
 */
public class AppComponent implements IDynamicComponent {

    @Override
    public String getName() {
        return "AppComponent";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("showSplashActivity".equals(cc.getActionName())) {
            Context context = DorsanixCloudApplication.getApplicationsContext();
            // Started from the application context, which requires NEW_TASK; CLEAR_TASK removes
            // the existing activities so the launch screen is left alone in the new task.
            context.startActivity(new Intent(context, WelcomeActivity.classByOrentation(context))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            CC.sendCCResult(cc.getCallId(), CCResult.success());
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
        }
        // Returns false after the result has already been sent in either branch.
        return false;
    }
}
