/*
 * Runs the sign-in screens against the stub server, which is started before each test. A wrong
 * password gets a toast and no token. The right password opens LoadingActivity, and building that
 * from the returned intent leads to MainActivity with the organisation list. A second test clicks
 * through the guide to its end.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import com.yanzhenjie.andserver.Server;

import stubserver.StubServer;

/** 登录页 → 登录（错误密码被拒）→ 加载页 → 主页（带机构列表）；引导页结束后的跳转。 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /** LoadingActivity 启动的本地 web 服务用的是本测试的目录：等它起来后停掉，后面的测试各自启动。 */
    @After
    public void tearDown() throws Exception {
        stopLocalServer();
    }

    /**
     * Public and static so other tests can call it. It takes the application's static server by
     * reflection and clears the field, then waits up to 200 × 20 ms for a server that is still
     * starting to run. It then shuts the server down and waits, with no limit, until it has
     * stopped.
     */
    public static void stopLocalServer() throws Exception {
        Server server = ReflectionHelpers.getStaticField(DorsanixCloudApplication.class, "server");
        ReflectionHelpers.setStaticField(DorsanixCloudApplication.class, "server", null);
        for (int i = 0; server != null && !server.isRunning() && i < 200; i++) {
            Thread.sleep(20);
        }
        if (server != null) {
            server.shutdown();
            while (server.isRunning()) {
                Thread.sleep(20);
            }
        }
    }

    /** 等待网络回调抛回主线程，直到 activity 启动了下一页或弹出提示。 */
    private static Intent waitForNext(Activity activity) throws Exception {
        // Up to 200 rounds of 25 ms, about 5 seconds. It returns null both when only a toast
        // appeared and on timeout, so callers check the toast text.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || ShadowToast.getLatestToast() != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    private static Intent signIn(LoginActivity activity, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.login_account)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return waitForNext(activity);
    }

    @Test
    public void wrongPasswordRefusedThenSignInOpensLoadingThenMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The rejected sign-in only shows a toast, so no next screen is returned.
        assertNull(signIn(login, "wrong"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // The stored token stays empty after a rejected sign-in.
        assertEquals("", SpUtils.get("token", ""));

        // Clears the earlier toast, which would otherwise end waitForNext at once.
        ShadowToast.reset();
        Intent loading = signIn(login, "123456");
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The login page finishes once sign-in moves on to the next screen.
        assertTrue(login.isFinishing());
        assertEquals("王医生", SpUtils.get("userInfo", ""));
        assertEquals(true, SpUtils.get("tencentImEnable", false));
        assertEquals("im_u1001", ((ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo")).getUserId());

        // Built from the intent the login page sent, so its extras reach LoadingActivity.
        LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        Intent main = waitForNext(loadingActivity);
        assertEquals("com.dorsanix.client.component.activity.MainActivity", main.getComponent().getClassName());
        assertEquals(2, ((List<?>) main.getSerializableExtra("extra_doctor_organize_list")).size());
        assertEquals(0, main.getIntExtra("extra_current_doctor_org_select_position", -1));
        assertTrue(main.getBooleanExtra("login", false));
    }

    @Test
    public void guideEndStoresIsGuideAndGoesToLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Three clicks on the next button reach the end of the guide.
        for (int i = 0; i < 3; i++) {
            guide.findViewById(R.id.guide_next).performClick();
        }
        assertTrue(SharedPreferencesUtil.getBoolData("isGuide", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
