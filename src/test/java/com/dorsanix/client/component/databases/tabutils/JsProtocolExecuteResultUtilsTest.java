/*
 * Checks two database helpers against the DAO session of the Robolectric app. The first test saves
 * a start row and an unrelated row, then saves a result row with the same sn and expects the
 * returned entity to carry fields from both. It then posts that entity to a MockWebServer through
 * Http.sendLog and marks sn-1 uploaded from the response callback. Finally it expects the cleanup
 * call to leave only the row that was never uploaded. The second test inserts one operation log
 * and reads it back.
 */
package com.dorsanix.client.component.databases.tabutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * JS 协议执行记录：按 sn 合并、上传后标记、清理已上传的；操作日志写入。
 */
@RunWith(RobolectricTestRunner.class)
public class JsProtocolExecuteResultUtilsTest {
    /**
     * A singleton whose state lives in the database, so rows saved by one step are visible to
     * every later step of the test.
     */
    private final JsProtocolExecuteResultUtils utils = JsProtocolExecuteResultUtils.getInstance();

    private static JSProtocolExecuteResultEntity entity(String sn) {
        JSProtocolExecuteResultEntity entity = new JSProtocolExecuteResultEntity();
        entity.setSn(sn);
        return entity;
    }

    /**
     * Loads every stored row with no filter, so the counts below include each row this test has
     * saved so far.
     */
    private static List<JSProtocolExecuteResultEntity> rows() {
        return DorsanixCloudApplication.getDaoSession().getJSProtocolExecuteResultEntityDao().loadAll();
    }

    @Test
    public void resultMergesIntoCommandRowThenUploadMarksItForCleaning() throws Exception {
        JSProtocolExecuteResultEntity start = entity("sn-1");
        start.setCommand("getAppInfo");
        start.setStartTime(100L);
        utils.save(start);
        utils.save(entity("sn-2"));

        JSProtocolExecuteResultEntity result = entity("sn-1");
        result.setResultData("{\"ok\":true}");
        result.setEndTime(200L);
        // This second save for sn-1 carries only result fields. The assertions show the returned
        // row also keeps the command and start time from the first save, so save returns the
        // merged stored row and not its argument.
        JSProtocolExecuteResultEntity stored = utils.save(result);
        assertEquals("getAppInfo", stored.getCommand());
        assertEquals(Long.valueOf(100L), stored.getStartTime());
        assertEquals(Long.valueOf(200L), stored.getEndTime());
        // Two rows, not three, because the result merged into the existing sn-1 row instead of
        // adding another.
        assertEquals(2, rows().size());

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"opFlag\":true}"));
        server.start();
        // Points the app's base service URL at the mock server, so the path Http.sendLog appends
        // is what is checked below.
        DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL = server.url("/").toString();
        CountDownLatch done = new CountDownLatch(1);
        Http.sendLog(stored, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a reply containing opFlag true marks the row uploaded. The body can be read
                // only once, so it is read here and nowhere else.
                if (response.body().string().contains("\"opFlag\":true")) {
                    utils.updateStatusBySn("sn-1", true);
                }
                // Counted down whether or not the row was marked. onFailure never counts down, so
                // a failed call shows up as await returning false after 5 seconds.
                done.countDown();
            }
        });
        // Waits up to 5 seconds and returns null on timeout, in which case the getPath call below
        // throws.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        server.shutdown();
        assertEquals("/log/saveJsProtocolExecuteResult", request.getPath());
        // resultData is a JSON string nested inside the posted JSON, so its inner quotes arrive
        // escaped with backslashes.
        assertTrue(request.getBody().readUtf8().contains("\"resultData\":\"{\\\"ok\\\":true}\""));

        // Deletes rows whose upload status is true. sn-2 was never marked, so it survives with
        // status false.
        utils.deleteAllUploadSuccessedData();
        List<JSProtocolExecuteResultEntity> left = rows();
        assertEquals(1, left.size());
        assertEquals("sn-2", left.get(0).getSn());
        assertFalse(left.get(0).isUploadStatus());
    }

    @Test
    public void logRowIsInserted() {
        LogEntity logEntity = new LogEntity();
        logEntity.setFromType("1");
        // The time is the digit string from Utils.getDate(0) parsed as a long, and the assertion
        // below recomputes it the same way.
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setArgs("{\"page\":\"home\"}");
        LogUtils.getInstance().insert(logEntity);

        List<LogEntity> logs = DorsanixCloudApplication.getDaoSession().getLogEntityDao().loadAll();
        assertEquals(1, logs.size());
        assertEquals("{\"page\":\"home\"}", logs.get(0).getArgs());
        assertEquals(Long.parseLong(Utils.getDate(0)), logs.get(0).getTime());
    }
}
