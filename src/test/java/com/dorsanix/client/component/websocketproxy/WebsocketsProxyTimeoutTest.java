/*
 * Starts the service against a gateway that never answers, posts one request, then moves the
 * shadow clock forward. At 59 seconds nothing is reported; at 60 seconds the request fails with a
 * timeout result for sn t1. The short real-time polls after each clock step give the service's own
 * checks time to run.
 */
package com.dorsanix.client.component.websocketproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.event.WebSocketProxyEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 服务所在包由 Robolectric 插桩，其中的 System.currentTimeMillis() 随 SystemClock 前进。
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorsanix.client.component.websocketproxy")
public class WebsocketsProxyTimeoutTest {
    private final BlockingQueue<WebSocketProxyResultEvent> events = new LinkedBlockingQueue<>();

    @Subscribe
    public void onResult(WebSocketProxyResultEvent event) {
        events.add(event);
    }

    @Test
    public void unansweredRequestFailsAfterSixtySeconds() throws Exception {
        // 网关不可达：请求记录后一直没有回复
        DorsanixCloudApplication.getAppConfigDataBean().WEB_SOCKET_PROXY_URL = "ws://127.0.0.1:9/gateway/websocket";
        // Registered before the request is posted, so the timeout result cannot be missed.
        EventBus.getDefault().register(this);
        ServiceController<WebsocketsProxyService> controller = Robolectric.buildService(WebsocketsProxyService.class).create().startCommand(0, 1);
        try {
            // Only sn, version, url and parameters.sid are set; sn t1 is what the failure must
            // carry.
            EventBus.getDefault().post(new WebSocketProxyEvent("tester", JSON.parseObject("{\"sn\":\"t1\",\"version\":\"2.0\",\"args\":{\"config\":{},"
                    + "\"data\":{\"url\":\"demo/echo\",\"parameters\":{\"sid\":\"t1\"}}}}", BaseArgsV2.class)));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
            // Two seconds of real time let the periodic check run at 59 seconds and confirm that
            // it reports nothing yet.
            assertEquals(null, events.poll(2, TimeUnit.SECONDS));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // The limit is reached at 60 seconds of shadow time, so the result is expected within
            // a few seconds of real time.
            WebSocketProxyResultEvent event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(event);
            assertEquals("t1", event.sn);
            assertTrue(event.responseStr.contains("接口请求超时"));
        } finally {
            // Destroys the service and unregisters even when an assert fails.
            controller.destroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
