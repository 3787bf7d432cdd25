/*
 * Covers the reply formats the app sends back to web pages and the base64 image helpers. Replies
 * wrap a payload as opFlag true plus serviceResult, or as opFlag false with an error.
 * reportDataForProtocol returns data unchanged for a plain sn. It wraps the data with sn, command
 * and data when the sn contains a comma or names an app-initiated message. Native graphics mode
 * makes PNG encoding and decoding produce real pixels and sizes.
 */
package com.dorsanix.client.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsBridgeTest {

    @Test
    public void repliesAreWrappedForV2AndAppMessagesOnly() {
        Map<String, Object> map = new HashMap<>();
        map.put("msg", "保存成功");
        // Success wraps the map under serviceResult with opFlag true.
        JSONObject ok = JSON.parseObject(Utils.setAppWebData(map));
        assertTrue(ok.getBooleanValue("opFlag"));
        assertEquals("保存成功", ok.getJSONObject("serviceResult").getString("msg"));

        // An error carries its message in error, with an empty serviceResult.
        JSONObject error = JSON.parseObject(Utils.setAppErrorData("参数错误"));
        assertFalse(error.getBooleanValue("opFlag"));
        assertEquals("参数错误", error.getString("error"));
        assertTrue(error.getJSONObject("serviceResult").isEmpty());

        // V1：sn 单独传给 appCallWeb，数据原样返回
        String data = Utils.setAppWebData(map);
        assertEquals(data, Utils.reportDataForProtocol("17", data));
        // V2：sn 为 "sn,command"
        JSONObject v2 = JSON.parseObject(Utils.reportDataForProtocol("17,getCache", data));
        assertEquals("17", v2.getString("sn"));
        assertEquals("getCache", v2.getString("command"));
        assertEquals("保存成功", v2.getJSONObject("data").getJSONObject("serviceResult").getString("msg"));
        // APP 主动消息
        assertTrue(Utils.isAppCallWeb("appNoticeBaseDataChanged"));
        assertFalse(Utils.isAppCallWeb("17"));
        assertEquals("appSendDataToH5", JSON.parseObject(Utils.reportDataForProtocol("appSendDataToH5", data)).getString("command"));

        JSONObject cache = new JSONObject();
        cache.put("token", "abc");
        // The cache variant places the given JSON object itself under data.serviceResult.
        JSONObject cacheReply = JSON.parseObject(Utils.reportDataForProtocolGetCache("9,getCache", cache));
        assertEquals("abc", cacheReply.getJSONObject("data").getJSONObject("serviceResult").getString("token"));
    }

    @Test
    public void base64ImagesAreDecodedAndSaved() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Wraps a 40 by 30 red PNG in a png data-URI string, the input shared by every helper
        // below.
        String base64 = "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);

        String path = SaveUtils.saveBase64ToFile(base64);
        // The saved file ends in .png and decodes back to width 40.
        assertTrue(path.endsWith(".png"));
        assertEquals(40, BitmapFactory.decodeStream(new FileInputStream(path)).getWidth());

        Bitmap decoded = Utils.base642Bitmap(base64);
        assertEquals(30, decoded.getHeight());
        // A payload that is valid base64 but not an image decodes to null.
        assertEquals(null, Utils.base642Bitmap("data:image/png;base64,bm90IGFuIGltYWdl"));
        assertNotNull(Utils.base642BitmapAndCompress(base64, 1024, false));

        Context context = DorsanixCloudApplication.getApplicationsContext();
        // Saving the decoded bitmap to the album returns the path of a non-empty file.
        String albumPath = SaveUtils.saveBitmapToAlbumReturnPath(context, decoded, "share.jpg");
        assertTrue(new File(albumPath).length() > 0);
    }
}
