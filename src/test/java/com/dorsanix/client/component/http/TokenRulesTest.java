/*
 * Checks token rules through OkHttpUtil against StubServer. login posts account and password and
 * returns the raw reply: a wrong password gives opFlag false, the right one gives a token inside
 * serviceResult. The first test uses that token for the toolbar query, then switches organization
 * with refreshToken and reads the organization list with the new token. The second shows that an
 * unknown token and a token expired on the stub both get the same error code.
 */
package com.dorsanix.client.component.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.GsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TokenRulesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    /**
     * Blocks on FutureCallBack. A failed request yields null, and the JSON parsing in the callers
     * then fails the test.
     */
    private static String login(String account, String password) throws Exception {
        FutureCallBack reply = new FutureCallBack();
        OkHttpUtil.getInstance().login(new JSONObject().put("account", account).put("password", password).toString(), reply);
        return reply.get();
    }

    @Test
    public void signInIssuesATokenThatCallsCarry() throws Exception {
        assertFalse(new JSONObject(login("13800000001", "wrong")).getBoolean("opFlag"));
        String token = new JSONObject(login("13800000001", "123456")).getJSONObject("serviceResult").getString("token");

        FutureCallBack toolbar = new FutureCallBack();
        OkHttpUtil.getInstance().queryToolBar(token, toolbar);
        ToolBarBean bean = GsonUtils.getInstance().fromJson(toolbar.get(), ToolBarBean.class);
        // The first form's bottom bar name comes from the stub's fixed toolbar data.
        assertEquals("首页", bean.getServiceResult().getForms().get(0).getBottombar().getName());

        // 切换机构：新 token 属于下一个机构
        FutureCallBack refresh = new FutureCallBack();
        OkHttpUtil.getInstance().refreshToken(token, "{\"manageProductId\":1}", refresh);
        // The refresh reply carries the new token directly as the serviceResult string, not inside
        // an object as login does.
        String newToken = new JSONObject(refresh.get()).getString("serviceResult");
        assertNotEquals(token, newToken);
        FutureCallBack org = new FutureCallBack();
        OkHttpUtil.getInstance().getOrganizationList(newToken, org);
        HumanOrganizationBean orgBean = GsonUtils.getInstance().fromJson(org.get(), HumanOrganizationBean.class);
        // The name is the organization after the switch, so it shows the new token is bound to a
        // different organization.
        assertEquals("城东社区卫生服务中心", orgBean.getServiceResult().getName());
    }

    @Test
    public void unknownOrExpiredTokenGetsTheExpiredCode() throws Exception {
        FutureCallBack unknown = new FutureCallBack();
        OkHttpUtil.getInstance().queryToolBar("no-such-token", unknown);
        assertEquals("SERGTW1201100003", new JSONObject(unknown.get()).getString("errorCode"));

        String token = new JSONObject(login("13800000002", "123456")).getJSONObject("serviceResult").getString("token");
        // Marks this token expired on the stub straight away, with no waiting.
        server.backend().expire(token);
        FutureCallBack expired = new FutureCallBack();
        OkHttpUtil.getInstance().getOrganizationList(token, expired);
        JSONObject reply = new JSONObject(expired.get());
        assertFalse(reply.getBoolean("opFlag"));
        // Checked with contains, so any text around the code in errorCode is accepted.
        assertTrue(reply.getString("errorCode").contains("SERGTW1201100003"));
    }
}
