/*
 * Drives WebsocketsProxyService against the stub server. setUp logs in over HTTP to store a token
 * and an app id, then registers this test on EventBus. Requests enter as WebSocketProxyEvent posts
 * and leave as WebSocketProxyResultEvent or AppWebSocketMessageEvent, and both kinds are gathered
 * into one queue. Behaviour is switched through flags on the shared AppConfigDataBean. tearDown
 * destroys any live service and clears the static connected flag, because that flag outlives the
 * service instance.
 */
package com.dorsanix.client.component.websocketproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.encrypt.KeyManager;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.utils.AppIdManager;
import com.dorsanix.client.component.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebsocketsProxyServiceTest {
    /**
     * Results and pushes share this queue in arrival order; nextResult casts, so an unexpected
     * push fails the test there.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * One application-wide instance, so flags set here stay set after the test unless they are
     * reset.
     */
    private final AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
    private StubServer server;
    private ServiceController<WebsocketsProxyService> controller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Logs in through the stub server; the token from serviceResult is stored in SpUtils,
        // where the service reads it, as the expired-token test shows.
        JSONObject login = JSON.parseObject(OkHttpUtil.getInstance().postSync(config.SERVICE_URL + "user/login", null,
                "{\"account\":\"13800000001\",\"password\":\"123456\"}"));
        SpUtils.put("token", login.getJSONObject("serviceResult").getString("token"));
        AppIdManager.getInstance().setAppId("app1");
        // Registered after login, so only events from the test body are collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Null when no service was built or the test already destroyed it.
        if (controller != null) {
            controller.destroy();
        }
        EventBus.getDefault().unregister(this);
        WebsocketsProxyService.setIsWebSocketConnected(false);
    }

    @Subscribe
    public void onResult(WebSocketProxyResultEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onPush(AppWebSocketMessageEvent event) {
        events.add(event);
    }

    /**
     * With the flag off, startWebsocketProxyService starts nothing; with it on, it starts exactly
     * this service class.
     */
    @Test
    public void startsOnlyWhenTheProxyIsEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        config.isOpenWebsocketProxy = false;
        WebsocketsProxyService.startWebsocketProxyService(app);
        assertNull(shadowOf(app).getNextStartedService());
        config.isOpenWebsocketProxy = true;
        WebsocketsProxyService.startWebsocketProxyService(app);
        assertEquals(WebsocketsProxyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void repliesGoBySidToTheRequesterAndPushesToTheApp() throws Exception {
        startService();
        // The sid s1 is both the request sn and parameters.sid. The result must come back
        // addressed to tester with sn s1, and the reply body must carry sid s1.
        EventBus.getDefault().post(new WebSocketProxyEvent("tester", argsV2("s1", "demo/echo", 0)));
        WebSocketProxyResultEvent result = nextResult();
        assertEquals("tester", result.from);
        assertEquals("s1", result.sn);
        JSONObject reply = JSON.parseObject(result.responseStr);
        assertEquals("你好", reply.getJSONObject("serviceResult").getString("text"));
        assertEquals("s1", reply.getString("sid"));

        JsonObject push = new JsonObject();
        push.addProperty("type", "notice");
        // A frame pushed down by the gateway reaches the app as AppWebSocketMessageEvent, with the
        // pushed object under serviceResult.
        server.gateway().pushDown(push);
        AppWebSocketMessageEvent message = (AppWebSocketMessageEvent) events.poll(10, TimeUnit.SECONDS);
        assertEquals("notice", JSON.parseObject(message.getMsg()).getJSONObject("serviceResult").getString("type"));
    }

    @Test
    public void nativeRequestsGetTheReshapedReplyOrSwitchToHttp() throws Exception {
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        WebsocketsProxyService.RequestApiCallBack callBack = new WebsocketsProxyService.RequestApiCallBack() {
            @Override
            public void onRequestFailure(String errorMsg) {
                answers.add("failure " + errorMsg);
            }

            @Override
            public void onResponse(String response) {
                answers.add(response);
            }

            @Override
            public void switchHttpRequest() {
                answers.add("http");
            }
        };
        // With native websocket requests off, request() must call switchHttpRequest before it
        // returns, since the poll() below does not wait.
        config.isNativeRequestUseWebSocket = false;
        WebsocketsProxyService.request("{}", "demo/getNoticeList", callBack);
        assertEquals("http", answers.poll());

        config.isNativeRequestUseWebSocket = true;
        startService();
        // request() checks isWebSocketConnected, so the running-service list must contain this
        // service as well.
        markServiceRunning();
        WebsocketsProxyService.request("{}", "demo/getNoticeList", callBack);
        JSONObject reply = JSON.parseObject(answers.poll(10, TimeUnit.SECONDS));
        // The native caller gets opFlag true and a non-empty serviceResult array.
        assertTrue(reply.getBooleanValue("opFlag"));
        assertFalse(reply.getJSONArray("serviceResult").isEmpty());
        config.isNativeRequestUseWebSocket = false;
    }

    @Test
    public void encryptedRepliesAreDecryptedOrElseDowngradedToHttp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyManager keyManager = KeyManager.getInstance(context);
        // Fetches and caches the stub's RSA public key, then generates an AES key and stores it in
        // both places the key manager keeps it.
        assertTrue(keyManager.parseRsaAndCachedPublicKey(OkHttpUtil.getInstance().postSync(config.SERVICE_URL + "key/getRsaPublicKey", null, "{}")));
        String aesKey = keyManager.getAesKeyAndGen();
        assertTrue(keyManager.saveAesSecretKey(false, aesKey));
        keyManager.saveAesKeyToSp(aesKey);
        config.isRequestNeedEncrypt = true;
        try {
            startService();
            // appSecretType 2 asks for an encrypted reply, which the service must decrypt with the
            // stored AES key before reporting it.
            EventBus.getDefault().post(new WebSocketProxyEvent("tester", argsV2("s2", "demo/echo", 2)));
            assertEquals("你好", JSON.parseObject(nextResult().responseStr).getJSONObject("serviceResult").getString("text"));

            // With the AES key gone, the next reply cannot be decrypted. The result then has a
            // null responseStr and a failedArgsV2 holding s3, which marks the downgrade to HTTP.
            keyManager.clearAesKey();
            EventBus.getDefault().post(new WebSocketProxyEvent("tester", argsV2("s3", "demo/echo", 2)));
            WebSocketProxyResultEvent downgraded = nextResult();
            assertNull(downgraded.responseStr);
            assertEquals("s3", downgraded.failedArgsV2.getSn());
            // 已降级的请求在服务销毁时不再回复第二次
            controller.destroy();
            controller = null;
            // One second with no event after destroy shows that s3 got no second result.
            assertNull(events.poll(1, TimeUnit.SECONDS));
        } finally {
            config.isRequestNeedEncrypt = false;
        }
    }

    @Test
    public void expiredTokenRestartsLoginAndStopsTheService() throws Exception {
        SpUtils.put("token", "unknown");
        // Built without awaitConnected because the stub rejects this token and no connection is
        // expected. The loop waits up to 100 × 100 ms for the service to stop itself, and the
        // stored token must then be cleared.
        controller = Robolectric.buildService(WebsocketsProxyService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals("", SpUtils.get("token", ""));
    }

    @Test
    public void closeAndDestroyFailPendingRequests() throws Exception {
        // 销毁后每秒的超时检查随之停止
        AtomicInteger ticks = new AtomicInteger();
        // Wraps each task scheduled while the service starts and counts every run. The handler is
        // removed in finally, so scheduling after startup is not wrapped.
        RxJavaPlugins.setScheduleHandler(run -> () -> {
            ticks.incrementAndGet();
            run.run();
        });
        try {
            startService();
        } finally {
            RxJavaPlugins.setScheduleHandler(null);
        }
        controller.destroy();
        int stopped = ticks.get();
        // 2.5 seconds spans two periods of a once-a-second check, so an unchanged count shows that
        // no wrapped task ran after destroy.
        Thread.sleep(2500);
        assertEquals(stopped, ticks.get());

        // 连接建立前的请求不会发出，一直等待
        controller = Robolectric.buildService(WebsocketsProxyService.class).create();
        EventBus.getDefault().post(new WebSocketProxyEvent("tester", argsV2("s5", "demo/echo", 0)));
        controller.destroy();
        WebSocketProxyResultEvent killed = nextResult();
        assertEquals("s5", killed.sn);
        assertTrue(killed.responseStr.contains("0001001101"));

        // The request is posted before startCommand and is still unanswered once the connection is
        // up. Closing every gateway connection then fails it with a websocket-closed message.
        controller = Robolectric.buildService(WebsocketsProxyService.class).create();
        EventBus.getDefault().post(new WebSocketProxyEvent("tester", argsV2("s4", "demo/echo", 0)));
        controller.startCommand(0, 1);
        awaitConnected();
        server.gateway().closeAll();
        WebSocketProxyResultEvent closed = nextResult();
        assertEquals("s4", closed.sn);
        assertTrue(closed.responseStr.contains("websocket链接关闭"));
    }

    @Test
    public void jsDataModelSendsGetAppProxyDataOverTheWebsocketOrHttp() throws Exception {
        final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        // The model reports through this view, tagging each reply with the request's sn; it is
        // given the stored token and the page id page1.
        JsDataModel model = new JsDataModel(new JsDataContract.JsGetDataView() {
            @Override
            public void onResponseSuccess(String url, String functionFlag, String result, boolean isOnCache) {
                replies.add(functionFlag + " " + result);
            }

            @Override
            public void onResponseFailed(String url, String functionFlag, String errorCode) {
                replies.add(functionFlag + " failed " + errorCode);
            }
        }, (String) SpUtils.get("token", ""), "page1");
        // 未连接：http
        model.getJsData(new Gson().fromJson("{\"sn\":\"wb2\",\"command\":\"getAppProxyData\","
                + "\"args\":{\"url\":\"demo/echo\",\"method\":\"POST\",\"data\":{\"text\":\"你好\"}}}", FromJsBean.class));
        String reply = replies.poll(10, TimeUnit.SECONDS);
        // Passing reply as the assert message shows the actual text if the check fails.
        assertTrue(reply, reply.startsWith("wb2 ") && reply.contains("你好"));

        startService();
        // Both steps are needed before getJsDataV2 takes the websocket path.
        markServiceRunning();
        BaseArgsV2 v2 = argsV2("a1", "demo/echo", 0);
        v2.setSn("a1,getAppProxyData");
        model.getJsDataV2(v2);
        WebSocketProxyResultEvent result = nextResult();
        // The result is addressed to the model's page id and keeps the full original sn, including
        // the ,getAppProxyData suffix.
        assertEquals("page1", result.from);
        assertEquals("a1,getAppProxyData", result.oriSn);
        assertTrue(result.responseStr.contains("你好"));
    }

    /**
     * Builds a version 2.0 getAppProxyData request whose sn and parameters.sid are both sid. For
     * example, argsV2("s1", "demo/echo", 0) yields sn s1, url demo/echo, appSecretType 0 and
     * demand text 你好. Values are pasted in unescaped, so they must not contain quotes.
     */
    private BaseArgsV2 argsV2(String sid, String url, int secretType) {
        return JSON.parseObject("{\"sn\":\"" + sid + "\",\"command\":\"getAppProxyData\",\"version\":\"2.0\",\"args\":{\"config\":{},"
                + "\"data\":{\"url\":\"" + url + "\",\"method\":\"POST\",\"parameters\":{\"sid\":\"" + sid + "\",\"appSecretType\":" + secretType
                + ",\"demand\":{\"text\":\"你好\"}}}}}", BaseArgsV2.class);
    }

    /**
     * Waits up to 10 seconds; a null poll fails the assert, and a push at the head of the queue
     * fails the cast.
     */
    private WebSocketProxyResultEvent nextResult() throws InterruptedException {
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        return (WebSocketProxyResultEvent) event;
    }

    private void startService() throws InterruptedException {
        controller = Robolectric.buildService(WebsocketsProxyService.class).create().startCommand(0, 1);
        awaitConnected();
    }

    /**
     * Polls the static flag up to 100 times at 100 ms intervals, about 10 seconds.
     */
    private void awaitConnected() throws InterruptedException {
        for (int i = 0; i < 100 && !WebsocketsProxyService.IS_WEB_SOCKET_CONNECTED; i++) {
            Thread.sleep(100);
        }
        assertTrue(WebsocketsProxyService.IS_WEB_SOCKET_CONNECTED);
    }

    /**
     * isWebSocketConnected() 还要求服务在 ActivityManager 的运行列表中
     */
    private void markServiceRunning() {
        // Replaces the shadow ActivityManager's running-service list with a single entry naming
        // this service.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), WebsocketsProxyService.class);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(info));
    }
}
