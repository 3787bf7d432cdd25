/*
 * Starts the app's local HTTP server and calls it over loopback with OkHttp, checking static
 * package files, mapped routes and their rejection codes, and the H5 proxy and local-data
 * endpoints. A package file is written before startMyService, and awaitPort waits until the port
 * accepts connections. The proxy part first logs in against StubServer and stores the token and
 * caId in SpUtils, which the later calls read. call() flattens each response to "code body" so
 * status and content are asserted together.
 */
package com.dorsanix.client.component.controller;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocalWebServerTest {
    private final OkHttpClient client = new OkHttpClient();
    private final String base = DorsanixCloudApplication.getAppConfigDataBean().LOCAL_HOST + ":"
            + DorsanixCloudApplication.getAppConfigDataBean().PORT;

    @Test
    public void servesPackagesRoutesAndH5Requests() throws Exception {
        // A file under App/demo/1.0 is expected to be served at /demo/1.0/index.html, as the first
        // request checks.
        File dir = new File(DorsanixCloudApplication.getApplicationsContext().getFilesDir(), "App/demo/1.0");
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), "<html>demo</html>".getBytes(StandardCharsets.UTF_8));
        DorsanixCloudApplication.startMyService();
        // The server starts asynchronously; requests sent before the port opens would be refused.
        awaitPort();

        assertEquals("200 <html>demo</html>", call("GET", "/demo/1.0/index.html", null, null));
        assertEquals("200 7", call("GET", "/get/7", null, null));
        assertEquals("200 123", call("GET", "/include?name=123", null, null));
        assertEquals("200 abc", call("GET", "/mustKey?name=abc", null, null));
        assertEquals("200 abc", call("POST", "/postName?name=abc", "", "text/plain"));
        assertEquals("200 {\"a\":1}", call("POST", "/jsonBody", "{\"a\":1}", "application/json"));
        // 请求不符合映射的条件
        assertEquals(403, code(call("GET", "/include?name=1", null, null)));
        assertEquals(415, code(call("GET", "/consume", null, "application/xml")));
        assertEquals(403, code(call("GET", "/mustKey", null, null)));

        // H5 的代理请求与本地数据
        StubServer.start();
        AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
        JSONObject login = JSON.parseObject(OkHttpUtil.getInstance().postSync(config.SERVICE_URL + "user/login", null,
                "{\"account\":\"13800000001\",\"password\":\"123456\"}"));
        // The stored token lets the proxied request authenticate against the stub, and caId gives
        // getLocalData one known key.
        SpUtils.put("token", login.getJSONObject("serviceResult").getString("token"));
        SpUtils.put("caId", "ca1001");

        String proxied = call("POST", "/getAppProxyData", "{\"url\":\"demo/echo\",\"method\":\"POST\",\"data\":{\"text\":\"你好\"}}", "application/json");
        // substring(4) drops the "200 " prefix that call() adds.
        assertEquals("你好", JSON.parseObject(proxied.substring(4)).getJSONObject("serviceResult").getString("text"));
        // Only keys that exist come back: "none" is absent from serviceResult.
        assertEquals("200 {\"opFlag\":true,\"serviceResult\":{\"caId\":\"ca1001\"}}",
                call("POST", "/getLocalData", "{\"keys\":[\"caId\",\"none\"]}", "application/json"));
    }

    private static int code(String answer) {
        // Works because every string from call() starts with the three-digit status.
        return Integer.parseInt(answer.substring(0, 3));
    }

    private String call(String method, String path, String body, String contentType) throws Exception {
        Request.Builder builder = new Request.Builder().url(base + path);
        if (contentType != null) {
            builder.header("Content-Type", contentType);
        }
        // GET gets a null body; POST with "" still gets an empty body, which OkHttp requires.
        // contentType must be non-null whenever body is, since MediaType.get parses it.
        builder.method(method, body == null ? null : RequestBody.create(body, MediaType.get(contentType)));
        try (Response response = client.newCall(builder.build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    private void awaitPort() throws InterruptedException {
        // Up to 100 tries 50 ms apart, about five seconds; if the port never opens, this returns
        // quietly and the first request fails instead.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", DorsanixCloudApplication.getAppConfigDataBean().PORT)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
    }
}
