package com.dorsanix.client.component.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.WebSocketEntity;
import com.dorsanix.client.component.databases.tabutils.WebSocketUtils;
import com.dorsanix.client.component.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {
    private final WebSocketManager manager = WebSocketManager.getInstance();
    private MockWebServer server;

    @Before
    public void setUp() {
        manager.closeWebSocket();
    }

    @After
    public void tearDown() throws Exception {
        manager.closeWebSocket();
        if (server != null) {
            server.shutdown();
        }
    }

    private static void insertRecord(long time) {
        WebSocketEntity entity = new WebSocketEntity();
        entity.setId(String.valueOf(System.nanoTime()));
        entity.setTime(time);
        WebSocketUtils.getInstance().insert(entity);
    }

    /** 推进主线程消息（含延时消息），直到条件成立 */
    private static void runUntil(BooleanSupplier condition, Duration step) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startsOnlyWithFewerThanThreeRecordsAndNoneOfToday() {
        assertTrue(manager.startWebSocket());
        insertRecord(Long.parseLong(Utils.getDate(-1)));
        insertRecord(Long.parseLong(Utils.getDate(-2)));
        assertTrue(manager.startWebSocket());
        insertRecord(Long.parseLong(Utils.getDate(-3)));
        assertFalse(manager.startWebSocket());

        DorsanixCloudApplication.getDaoSession().getWebSocketEntityDao().deleteAll();
        insertRecord(Long.parseLong(Utils.getDate(0)));
        assertFalse(manager.startWebSocket());
    }

    @Test
    public void tenHeartbeatsAnsweredRecordSupport() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
                try {
                    // 回复稍后发出，客户端先记下这次心跳
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                webSocket.send("pong");
            }
        }));
        server.start();
        ReflectionHelpers.setField(manager, "mSocketURL", server.url("/push").toString());

        manager.connectWebSocket();
        for (int i = 1; i <= 10; i++) {
            int count = i;
            runUntil(() -> received.size() == count, Duration.ZERO);
            runUntil(() -> (int) ReflectionHelpers.getField(manager, "responseTime") == count, Duration.ZERO);
            if (i < 10) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            }
        }
        assertEquals("{\"command\":\"heartbeat\"}", received.get(0));
        runUntil(() -> !WebSocketUtils.getInstance().queryAllDevices().isEmpty(), Duration.ZERO);

        List<WebSocketEntity> records = WebSocketUtils.getInstance().queryAllDevices();
        assertEquals(1, records.size());
        WebSocketEntity record = records.get(0);
        assertEquals(1, record.getIsSupport());
        assertEquals(10, record.getPingTimes());
        assertEquals(10, record.getPongTimes());
        assertEquals(Long.parseLong(Utils.getDate(0)), record.getTime());
        assertEquals("Android", record.getOs());
        assertFalse(manager.startWebSocket());
    }

    @Test
    public void failedConnectionsRetryThenRecordNoSupport() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ReflectionHelpers.setField(manager, "mSocketURL", "ws://127.0.0.1:" + port + "/push");

        manager.connectWebSocket();
        runUntil(() -> !WebSocketUtils.getInstance().queryAllDevices().isEmpty(), Duration.ofSeconds(10));

        WebSocketEntity record = WebSocketUtils.getInstance().queryAllDevices().get(0);
        assertEquals(0, record.getIsSupport());
        assertEquals(0, record.getPingTimes());
        assertEquals(0, record.getPongTimes());
    }
}
