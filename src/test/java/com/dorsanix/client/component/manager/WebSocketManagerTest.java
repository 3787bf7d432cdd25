/*
 * Checks WebSocketManager's decision whether to start, and its retry behaviour, using
 * WebSocketUtils records as the outcome store. startWebSocket returns true with at most two
 * earlier records, and false with three or with any record dated today. With StubServer stopped,
 * connectWebSocket fails and retries through delayed main-looper messages. runUntil advances that
 * looper's clock until a record appears, and the record should report no support with zero ping
 * and pong counts.
 */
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {
    private final WebSocketManager manager = WebSocketManager.getInstance();

    @Before
    public void setUp() {
        // The manager is a singleton, so any socket left open by an earlier test is closed before
        // and after each test.
        manager.closeWebSocket();
    }

    @After
    public void tearDown() {
        manager.closeWebSocket();
    }

    private static void insertRecord(long time) {
        WebSocketEntity entity = new WebSocketEntity();
        // nanoTime keeps ids distinct when records are inserted in quick succession.
        entity.setId(String.valueOf(System.nanoTime()));
        entity.setTime(time);
        WebSocketUtils.getInstance().insert(entity);
    }

    /** 推进主线程消息（含延时消息），直到条件成立 */
    private static void runUntil(BooleanSupplier condition, Duration step) throws InterruptedException {
        // Up to 500 rounds. Each advances the main looper clock by step and runs the messages that
        // become due, then sleeps 10 ms so work on other threads can post back. With a 10-second
        // step this covers far more than ten retries.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startsOnlyWithFewerThanThreeRecordsAndNoneOfToday() {
        assertTrue(manager.startWebSocket());
        // Records from one and two days ago: two records, none of them today, still allow a start.
        insertRecord(Long.parseLong(Utils.getDate(-1)));
        insertRecord(Long.parseLong(Utils.getDate(-2)));
        assertTrue(manager.startWebSocket());
        insertRecord(Long.parseLong(Utils.getDate(-3)));
        // A third record reaches the limit, and start is refused.
        assertFalse(manager.startWebSocket());

        DorsanixCloudApplication.getDaoSession().getWebSocketEntityDao().deleteAll();
        // With the table cleared, a single record from today is enough to block a start.
        insertRecord(Long.parseLong(Utils.getDate(0)));
        assertFalse(manager.startWebSocket());
    }

    @Test
    public void failedConnectionsRetryThenRecordNoSupport() throws Exception {
        // 服务器不可用：每 10 秒重连一次，十次后记下不支持
        StubServer.stop();
        try {
            manager.connectWebSocket();
            // 失败不会立刻叠加重连：时钟不走时只重连一次，不会记下结果
            for (int i = 0; i < 50; i++) {
                // idle runs only the messages due now and does not advance the clock, so the
                // delayed retries never fire here.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(WebSocketUtils.getInstance().queryAllDevices().isEmpty());
            runUntil(() -> !WebSocketUtils.getInstance().queryAllDevices().isEmpty(), Duration.ofSeconds(10));
        } finally {
            // In finally, so the server is back for later tests even if the wait fails.
            StubServer.start();
        }

        WebSocketEntity record = WebSocketUtils.getInstance().queryAllDevices().get(0);
        assertEquals(0, record.getIsSupport());
        assertEquals(0, record.getPingTimes());
        assertEquals(0, record.getPongTimes());
    }
}
