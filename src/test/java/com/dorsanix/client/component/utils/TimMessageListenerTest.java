/*
 * Feeds messages through the Tencent IM SDK to a registered TimMessageListener and observes three
 * effects: notifications on the system notification manager, events on the default EventBus, and
 * error rows reaching a local stub log server. Before each delivery, the test sets foreground or
 * background state by replacing the running-process list, and that state decides between a
 * notification and an event. setUp initialises the SDK, logs in, and registers both the listener
 * and this test on EventBus. tearDown unregisters from EventBus and un-initialises the SDK, so
 * each test sets the SDK up again.
 */
package com.dorsanix.client.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.dorsanix.client.component.bean.OfflineCustomBean;
import com.dorsanix.client.component.bean.TimMsgEvent;
import com.dorsanix.client.component.bean.event.H5ImVideoEvent;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TimMessageListenerTest {
    /**
     * A custom payload whose data field is itself a JSON string with call_type 2 and cmd
     * videoCall. The tests derive a hang-up message by replacing videoCall with hangUp.
     */
    public static final String CALL = "{\"actionType\":\"1\",\"data\":\"{\\\"call_type\\\":\\\"2\\\",\\\"cmd\\\":\\\"videoCall\\\"}\"}";
    /**
     * Collects both event types in arrival order for the assertions.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        V2TIMManager.getInstance().initSDK(app, 1400000000, null);
        // The login outcome is ignored, and the deliveries below do not wait for it.
        V2TIMManager.getInstance().login("doctor1", "sig", new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new TimMessageListener());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        V2TIMManager.getInstance().unInitSDK();
    }

    @Subscribe
    public void onEvent(H5ImVideoEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(TimMsgEvent event) {
        events.add(event);
    }

    /**
     * Replaces the process list with only this app's process, so its importance, FOREGROUND or
     * BACKGROUND, is the only app state in the list.
     */
    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private void deliver(V2TIMMessage message) {
        // Every test message comes from the same sender id and nickname. The nickname becomes the
        // notification title and the call event's nickName.
        V2TIMManager.getInstance().deliverMessage(message, "patient7", "张三", null, null);
    }

    private V2TIMMessage custom(String data, String description) {
        return V2TIMManager.getMessageManager().createCustomMessage(data.getBytes(StandardCharsets.UTF_8), description, null);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void textMessageNotifiesOnlyInTheBackgroundAndTheTapCarriesTheChat() {
        setForeground(true);
        deliver(V2TIMManager.getMessageManager().createTextMessage("你好"));
        // In the foreground, a text message posts no notification.
        assertEquals(0, notifications().size());

        setForeground(false);
        deliver(V2TIMManager.getMessageManager().createTextMessage("复诊提醒"));
        // In the background, the notification goes to channel IM with the nickname as title and
        // the message text as body. Its tap intent carries the sender id with chat type 1.
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("IM", notification.getChannelId());
        assertEquals("张三", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("复诊提醒", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        OfflineCustomBean bean = (OfflineCustomBean) tap.getSerializableExtra("imNotifyMsg");
        assertEquals("patient7", bean.getUserID());
        assertEquals("1", bean.getChatType());
    }

    @Test
    public void callInvitationNotifiesOnceASecondInTheBackgroundAndPostsAnEventInTheForeground() {
        setForeground(false);
        // Two identical invitations delivered back to back leave a single notification on channel
        // VOIP. Its title appends the invitation wording to the nickname, and the tap payload has
        // chat type 4 and carries the call event.
        deliver(custom(CALL, ""));
        deliver(custom(CALL, ""));
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("VOIP", notification.getChannelId());
        assertEquals("张三邀请您进行视频通话", notification.extras.getString(Notification.EXTRA_TITLE));
        OfflineCustomBean bean = (OfflineCustomBean) shadowOf(notification.contentIntent).getSavedIntent().getSerializableExtra("imNotifyMsg");
        assertEquals("4", bean.getChatType());
        assertEquals("张三", bean.getH5ImVideoEvent().nickName);

        setForeground(true);
        // In the foreground, a hang-up posts no event and an invite posts an H5ImVideoEvent;
        // neither adds a notification beyond the earlier one.
        deliver(custom(CALL.replace("videoCall", "hangUp"), ""));
        assertTrue(events.isEmpty());
        deliver(custom(CALL, ""));
        assertEquals("张三", ((H5ImVideoEvent) events.get(0)).nickName);
        assertEquals(1, notifications().size());
    }

    @Test
    public void yunwenzhenCustomMessageIsPostedAsItIs() {
        // A custom message whose description starts with YUNWENZHEN is posted as a MESSAGECUSTOM
        // TimMsgEvent that keeps its description.
        deliver(custom("{}", "YUNWENZHEN.prescription"));
        TimMsgEvent event = (TimMsgEvent) events.get(0);
        assertEquals(TimMsgEvent.MessageType.MESSAGECUSTOM, event.getMessageType());
        assertEquals("YUNWENZHEN.prescription", event.getCustomElem().getDescription());
    }

    @Test
    public void aFailureWhileHandlingIsReportedToTheLogServer() throws Exception {
        StubServer server = StubServer.start();
        // The data is not valid JSON, so handling fails, and the failure is expected in the stub
        // server's app log with JsonSyntaxException in errMsg.
        deliver(custom("{actionType broken", ""));
        List<JsonObject> rows = new ArrayList<>();
        // The report does not arrive on the test thread, so the loop polls every 50 ms for up to
        // 200 tries, about 10 seconds, and stops at the first row whose errCode ends with
        // 0001400010.
        for (int i = 0; i < 200 && rows.isEmpty(); i++) {
            Thread.sleep(50);
            server.backend().logs("app").stream()
                    .filter(row -> row.has("errCode") && row.get("errCode").getAsString().endsWith("0001400010"))
                    .forEach(rows::add);
        }
        assertEquals("ANDUNION0001400010", rows.get(0).get("errCode").getAsString());
        assertTrue(rows.get(0).get("errMsg").getAsString().contains("JsonSyntaxException"));
    }
}
