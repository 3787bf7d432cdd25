/*
 * Checks the app log upload path against StubServer by reading what reached its "app" log store.
 * Uploads arrive asynchronously, so waitForLog polls the store by reqUrl. One test shows
 * Http.sendLog posts nothing while isSendLog is off. The other shows getPhoneInfo fills the device
 * fields of a log posted with sendPostRequest.
 */
package com.dorsanix.client.component.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.SpUtils;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // isSendLog is shared app config, so it is switched back on for any later test.
        DorsanixCloudApplication.getAppConfigDataBean().isSendLog = true;
    }

    /**
     * Matches on reqUrl so rows from other calls or tests are ignored. Rows without a reqUrl field
     * are skipped rather than failing getAsString.
     */
    private List<JsonObject> appLogs(String reqUrl) {
        return server.backend().logs("app").stream()
                .filter(row -> row.has("reqUrl") && row.get("reqUrl").getAsString().equals(reqUrl))
                .collect(Collectors.toList());
    }

    private JsonObject waitForLog(String reqUrl) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 seconds. If the store is still empty, get(0)
        // throws and fails the test.
        for (int i = 0; i < 200 && appLogs(reqUrl).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return appLogs(reqUrl).get(0);
    }

    @Test
    public void logsReachTheStoreOnlyWhileSendLogIsOn() throws Exception {
        DorsanixCloudApplication.getAppConfigDataBean().isSendLog = false;
        // Sent while the flag is off. The check for its absence runs only after the "on" log has
        // arrived, so it is not checked too early.
        Http.sendLog("LogUploadTest.off", "param", "error", "warn");
        DorsanixCloudApplication.getAppConfigDataBean().isSendLog = true;
        Http.sendLog("LogUploadTest.on", "param", "error", "warn");

        JsonObject row = waitForLog("LogUploadTest.on");
        assertEquals("param", row.get("reqParam").getAsString());
        assertEquals("warn", row.get("errLevel").getAsString());
        assertTrue(appLogs("LogUploadTest.off").isEmpty());
    }

    @Test
    public void phoneInfoFillsTheDeviceFieldsOfAPostedLog() throws Exception {
        // The stored token is expected to show up in the posted log's token field.
        SpUtils.put("token", "t-123");
        AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
        appLog.setReqUrl("LogUploadTest.phoneInfo");
        OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);

        JsonObject row = waitForLog("LogUploadTest.phoneInfo");
        assertEquals("android", row.get("os").getAsString());
        assertEquals(Build.MODEL, row.get("model").getAsString());
        assertEquals("1.0.0", row.get("appVersion").getAsString());
        assertEquals("union", row.get("appType").getAsString());
        assertEquals("t-123", row.get("token").getAsString());
        // deviceId is checked only by its length, 32 characters.
        assertEquals(32, row.get("deviceId").getAsString().length());
    }
}
