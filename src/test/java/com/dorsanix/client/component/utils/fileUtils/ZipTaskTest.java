/*
 * Checks the H5 package pipeline end to end against a MockWebServer: download() fetches a served
 * zip through DownloadUtil into files/Zip, then unzip() runs ZipTask on that file and waits for
 * its handler message. The download callback and the handler only record into fields. runUntil
 * polls those fields while idling the main looper, and that idling is what lets the handler
 * message be delivered. One test serves a real two-entry archive and checks the extracted files,
 * the message and the version row; the other serves non-zip bytes and then a 404.
 */
package com.dorsanix.client.component.utils.fileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.http.utils.DownloadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * H5 资源包：下载 zip，解压到 files/App/<包名>/<版本>/，结果经 handler 通知。
 */
@RunWith(RobolectricTestRunner.class)
public class ZipTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Started before and shut down after each test; its responses are served in the order they are
     * enqueued.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Set from the download callbacks and read by the runUntil loop; download() waits until either
     * this or downloadError is set.
     */
    private final AtomicReference<String> downloaded = new AtomicReference<>();
    private final AtomicReference<String> downloadError = new AtomicReference<>();
    private final AtomicReference<Bundle> result = new AtomicReference<>();
    /**
     * Written by the handler and read only after runUntil has seen result set, so both come from
     * the same message.
     */
    private int resultWhat;
    /**
     * Bound to the main looper, so its messages arrive only when runUntil idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            resultWhat = msg.what;
            result.set(msg.getData());
        }
    };
    private final DownloadUtil.DownloadCallBack callBack = new DownloadUtil.DownloadCallBack() {
        @Override
        public void onSuccess(PlistPackageBean bean, String filePath) {
            downloaded.set(filePath);
        }

        @Override
        public void onError(String error) {
            downloadError.set(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 seconds, and idles the main looper each
     * round so posted messages run. The final assert fails the test if the condition never held.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Package name demo and version 1.0.2 match the target path that unzip() builds by hand. The
     * zip URL's last segment becomes the saved file name, so demo-1.0.2.zip is saved as
     * files/Zip/demo-1.0.2.zip.
     */
    private PlistPackageBean bean(String zipName) {
        PlistPackageBean bean = new PlistPackageBean();
        bean.setSoftware_id("sw-demo");
        bean.setApp_package_name("demo");
        bean.setVersion("1.0.2");
        bean.setZip_path(server.url("/h5/" + zipName).toString());
        return bean;
    }

    /**
     * Returns null when the download failed, because only onSuccess sets downloaded.
     */
    private String download(PlistPackageBean bean) throws InterruptedException {
        DownloadUtil.getInstance().downloadSingleFile(bean, context.getFilesDir() + File.separator + "Zip", callBack);
        runUntil(() -> downloaded.get() != null || downloadError.get() != null);
        return downloaded.get();
    }

    private Bundle unzip(String zipPath, PlistPackageBean bean) throws InterruptedException {
        // Hard-coded to App/<package>/<version> for the bean that bean() builds.
        String unzipPath = context.getFilesDir().getAbsolutePath() + "/App/demo/1.0.2";
        new ZipTask(zipPath, unzipPath, bean, handler).execute();
        runUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void downloadedZipIsUnzippedRecordedAndReported() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The nested js/app.js entry checks that subdirectories are created during extraction.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html>demo</html>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("js/app.js"));
            zip.write("var a = 1;".getBytes(StandardCharsets.UTF_8));
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));
        PlistPackageBean bean = bean("demo-1.0.2.zip");

        String zipPath = download(bean);
        assertEquals(new File(context.getFilesDir(), "Zip/demo-1.0.2.zip").getAbsolutePath(), zipPath);
        // Confirms the request went to the path built from the bean's zip URL.
        assertEquals("/h5/demo-1.0.2.zip", server.takeRequest().getPath());

        Bundle data = unzip(zipPath, bean);
        // The success case pins the message code to 10002 and expects the same bean back in the
        // Bundle under packageBean.
        assertEquals(10002, resultWhat);
        assertEquals(bean, data.getParcelable("packageBean"));
        File root = new File(context.getFilesDir(), "App/demo/1.0.2");
        assertEquals("<html>demo</html>", new String(Files.readAllBytes(new File(root, "index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(root, "js/app.js").isFile());
        // A successful unzip must leave one version row for the bean's software id and version,
        // flagged as downloaded.
        List<WebVersionEntity> versions = WebVersionUtils.getInstance().queryAllDevices();
        assertEquals(1, versions.size());
        assertEquals("sw-demo", versions.get(0).getSoftware_id());
        assertEquals("1.0.2", versions.get(0).getVersion());
        assertTrue(versions.get(0).isIs_downloaded());
    }

    @Test
    public void brokenZipSendsErrorAndMissingZipFailsDownload() throws Exception {
        // The body downloads fine as a file, and only ZipTask fails on it: code 10003, a non-empty
        // error and no version row.
        server.enqueue(new MockResponse().setBody("not a zip"));
        PlistPackageBean bean = bean("broken.zip");
        Bundle data = unzip(download(bean), bean);
        assertEquals(10003, resultWhat);
        assertEquals(bean, data.getParcelable("packageBean"));
        assertFalse(data.getString("error").isEmpty());
        assertTrue(WebVersionUtils.getInstance().queryAllDevices().isEmpty());

        // Without this reset, download() would return at once with the previous path instead of
        // waiting for the 404 outcome.
        downloaded.set(null);
        server.enqueue(new MockResponse().setResponseCode(404));
        assertNull(download(bean("missing.zip")));
        assertNotNull(downloadError.get());
        // The error text passed to onError includes the HTTP status.
        assertTrue(downloadError.get().contains("404"));
    }
}
