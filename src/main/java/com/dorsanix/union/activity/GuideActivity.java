/*
 * Shows the strings of the guide_pages array one at a time behind a single button, whose label
 * switches to the start text on the last page. A click on the last page stores isGuide and then
 * routes like the launch screen: a saved token leads to LoadingActivity, and no token leads to the
 * login page named by MyApplication.
 */
package com.dorsanix.union.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dorsanix.client.component.base.BaseActivity;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.R;

/**
 * yfc 应用首次启动的引导页：逐页展示，最后一页点击后记下 isGuide，再按启动页的规则跳转。
 */
public class GuideActivity extends BaseActivity {
    private String[] pages;
    /**
     * Index into pages, starting at 0. The click handler never moves it past pages.length - 1.
     */
    private int index;
    private TextView guideText;
    private Button guideNext;

    public static Class<? extends Activity> classByOrentation(Context context) {
        return GuideActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        pages = getResources().getStringArray(R.array.guide_pages);
        guideText = findViewById(R.id.guide_text);
        guideNext = findViewById(R.id.guide_next);
        guideNext.setOnClickListener(v -> {
            // With three pages, clicks move the index 0→1→2. The click made while on page 2
            // finishes the guide instead of advancing.
            if (index < pages.length - 1) {
                index++;
                showPage();
            } else {
                finishGuide();
            }
        });
        showPage();
    }

    private void showPage() {
        guideText.setText(pages[index]);
        guideNext.setText(index < pages.length - 1 ? R.string.txt_guide_next : R.string.txt_guide_start);
    }

    /**
     * 与启动页相同：有 token 进入加载页，否则进入登录页。
     */
    private void finishGuide() {
        // The flag is saved before navigating, so the guide counts as seen whichever page follows.
        // finish then removes the guide from the back stack.
        SharedPreferencesUtil.saveBoolData("isGuide", true);
        String token = (String) SpUtils.get("token", "");
        if (!TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoadingActivity.classByOrentation(this)));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), MyApplication.getLoginActivityClass(this)));
            startActivity(intent);
        }
        finish();
    }
}
