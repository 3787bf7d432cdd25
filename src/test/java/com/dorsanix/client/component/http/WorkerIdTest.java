/*
 * Covers worker id assignment and the app ids built from it. assign wraps the params with
 * GatewayUtil.getParamJSONObject, posts them through Http.postForWorkerId and parses the reply
 * into AssignWorkerIdBean. The first test shows the old and new URL forms each assign an id, and
 * that repeating the new form with the same footprint returns the same id. It also shows a request
 * with only typeCode fails. The second test generates 5000 ids from worker id 7 and checks they
 * rise and carry the worker id, then stores the last one as the app id.
 */
package com.dorsanix.client.component.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.bean.AssignWorkerIdBean;
import com.dorsanix.client.component.utils.AppIdManager;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.LidGenerator;
import com.dorsanix.client.component.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WorkerIdTest {

    @Before
    public void setUp() throws Exception {
        // Started only for its effect; no handle is kept because requests go to the URLs held in
        // the app config.
        StubServer.start();
    }

    private static AssignWorkerIdBean assign(String url, JSONObject params) throws Exception {
        FutureCallBack reply = new FutureCallBack();
        JSONObject json = GatewayUtil.getParamJSONObject(DorsanixCloudApplication.getApplicationsContext(), params, 0);
        Http.postForWorkerId(url, json, reply);
        return GsonUtils.getInstance().fromJson(reply.get(), AssignWorkerIdBean.class);
    }

    @Test
    public void oldAndNewUrlFormsAssignOneWorkerIdPerDevice() throws Exception {
        AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
        AssignWorkerIdBean old = assign(config.SERVICE_ASSIGN_WORKER_ID_URL,
                new JSONObject().put("secretType", 0).put("name", "SN-OLD").put("description", config.APP_CLIENT_ID));
        assertTrue(old.isOpFlag());
        AssignWorkerIdBean first = assign(config.SERVICE_ASSIGN_WORKER_ID_NEW_URL,
                new JSONObject().put("secretType", 0).put("typeCode", "0006").put("footprint", "SN-NEW"));
        AssignWorkerIdBean again = assign(config.SERVICE_ASSIGN_WORKER_ID_NEW_URL,
                new JSONObject().put("secretType", 0).put("typeCode", "0006").put("footprint", "SN-NEW"));
        // The old form registers name SN-OLD and the new form footprint SN-NEW, so the two count
        // as different devices and get different ids.
        assertNotEquals(old.getServiceResult().getData(), first.getServiceResult().getData());
        // The same footprint twice returns the same id, so assignment is one id per device, not
        // one per call.
        assertEquals(first.getServiceResult().getData(), again.getServiceResult().getData());
        // With only typeCode, and no secretType or footprint, the reply has opFlag false.
        assertFalse(assign(config.SERVICE_ASSIGN_WORKER_ID_NEW_URL, new JSONObject().put("typeCode", "0006")).isOpFlag());
    }

    @Test
    public void appIdsFromAWorkerIdAreDistinctAndIncreasingAndKept() {
        LidGenerator generator = LidGenerator.instance("7");
        long previous = -1;
        for (int i = 0; i < 5000; i++) {
            long id = Long.parseLong(generator.nextId());
            // Strictly greater, so even 5000 calls in a tight loop must never repeat or go
            // backwards.
            assertTrue(id > previous);
            // Shifting right by 12 and masking with 0x3FF keeps the 10 bits above the low 12. For
            // example, worker 7 with sequence 5 gives low bits 7·4096+5 = 28677, and 28677 >> 12 =
            // 7.
            assertEquals(7, (id >> 12) & 0x3FF);
            previous = id;
        }
        // setAppId both caches the id and writes it to SharedPreferences under "AppId", as the two
        // assertions check.
        AppIdManager.getInstance().setAppId(String.valueOf(previous));
        assertEquals(String.valueOf(previous), AppIdManager.getInstance().getAppId());
        assertEquals(String.valueOf(previous), SpUtils.get("AppId", ""));
    }
}
