/*
 * Exercises the media picker helper against a Robolectric activity by calling its camera, gallery
 * and document handlers, inspecting the intent each one starts, and then feeding permission or
 * activity results back into the helper. Each callback outcome is flattened by finish into a
 * string of the form sn:ok, sn:cancel or sn:error:message, together with the returned file list. A
 * latch lets each step wait for its callback. Because await re-arms the latch after every wait,
 * each handler call inside a test must be followed by exactly one await before the next step.
 */
package com.dorsanix.client.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerHelperTest {
    private Activity activity;
    private ShadowActivity shadowActivity;
    private MediaPickerHelper helper;
    /**
     * Last outcome string; for example, request sn 2 succeeding yields 2:ok.
     */
    private String result;
    private List<Map<String, String>> files;
    /**
     * Counted down once per callback and replaced after each successful wait.
     */
    private CountDownLatch done;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowActivity = shadowOf(activity);
        helper = new MediaPickerHelper(activity, new MediaPickerCallback() {
            @Override
            public void onSuccess(String sn, List<Map<String, String>> resultList) {
                finish(sn + ":ok", resultList);
            }

            @Override
            public void onCancel(String sn) {
                finish(sn + ":cancel", null);
            }

            @Override
            public void onError(String sn, String error) {
                finish(sn + ":error:" + error, null);
            }
        });
        done = new CountDownLatch(1);
    }

    private void finish(String value, List<Map<String, String>> list) {
        result = value;
        files = list;
        done.countDown();
    }

    /**
     * Fails the test if no callback arrives within five seconds, then installs a fresh latch.
     * Without that reset, a later await would return at once on the spent latch and read a stale
     * result.
     */
    private void await() throws InterruptedException {
        assertTrue(done.await(5, TimeUnit.SECONDS));
        done = new CountDownLatch(1);
    }

    /**
     * Writes the content into the cache dir and returns a file Uri, so copied results can be
     * checked by their length or bytes.
     */
    private Uri file(String name, String content) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return Uri.fromFile(file);
    }

    @Test
    public void cameraAsksPermissionThenReturnsThePhotoFile() throws Exception {
        helper.handleUseCamera("1", "{\"args\":{\"type\":\"image\"}}");
        // Camera permission is not granted yet, so the helper requests it under code 4001, the
        // same code its capture result uses later.
        assertEquals(4001, shadowActivity.getLastRequestedPermission().requestCode);
        // A denied grant must end in the error callback carrying the permission-refused message
        // for sn 1.
        helper.onRequestPermissionsResult(4001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        await();
        assertEquals("1:error:用户拒绝了权限申请", result);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        helper.handleUseCamera("2", "{\"args\":{\"type\":\"image\"}}");
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(4001, started.requestCode);
        // 相机应用写入 EXTRA_OUTPUT 指向的文件（FileProvider 的 external_files 即 getExternalFilesDir）
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dorsanix.union.fileprovider", output.getAuthority());
        // Maps the provider Uri back to a real file by stripping the external_files prefix and
        // resolving the rest under getExternalFilesDir, so the test can write the photo where the
        // camera app would.
        File photo = new File(activity.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Null data is passed because the photo is located through the output Uri chosen when the
        // capture intent was built. The three bytes written give a reported file of length 3 and
        // type image/jpeg.
        helper.onActivityResult(4001, Activity.RESULT_OK, null);
        await();
        assertEquals("2:ok", result);
        assertEquals(3, new File(files.get(0).get("path")).length());
        assertEquals("image/jpeg", files.get(0).get("type"));
    }

    @Test
    public void pickerAndFileResultsAreCopiedLocally() throws Exception {
        // count 2 caps the selection: three clip items come back, but only the first two are
        // returned, so index 1 is b.png with content BB.
        helper.handleChooseMedia("3", "{\"args\":{\"type\":\"image\",\"count\":2}}");
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(4002, started.requestCode);
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", file("a.png", "A"));
        clip.addItem(new ClipData.Item(file("b.png", "BB")));
        clip.addItem(new ClipData.Item(file("c.png", "CCC")));
        data.setClipData(clip);
        helper.onActivityResult(4002, Activity.RESULT_OK, data);
        await();
        assertEquals("3:ok", result);
        assertEquals(2, files.size());
        assertEquals("b.png", files.get(1).get("name"));
        // The reported path holds the same bytes as the picked item, which shows the result refers
        // to a copied file.
        assertEquals("BB", new String(Files.readAllBytes(new File(files.get(1).get("path")).toPath())));

        // Document picking launches ACTION_OPEN_DOCUMENT with the requested MIME types. Its result
        // shares request code 4002 with the media picker, and a single Uri set through setData is
        // accepted as well as ClipData.
        helper.handleChooseFile("4", "{\"args\":{\"mimeTypes\":[\"application/pdf\"]}}");
        started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertEquals("application/pdf", started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        helper.onActivityResult(4002, Activity.RESULT_OK, new Intent().setData(file("report.pdf", "%PDF")));
        await();
        assertEquals("4:ok", result);
        assertEquals("application/pdf", files.get(0).get("type"));

        helper.handleChooseFile("5", "{\"args\":{}}");
        // A cancelled result maps to onCancel with a null list.
        helper.onActivityResult(4002, Activity.RESULT_CANCELED, null);
        await();
        assertEquals("5:cancel", result);

        helper.handleChooseMedia("6", "{\"args\":{}}");
        // An OK result whose intent has neither data nor clip data is reported as the fetch-failed
        // error rather than an empty success.
        helper.onActivityResult(4002, Activity.RESULT_OK, new Intent());
        await();
        assertEquals("6:error:获取文件失败", result);
    }
}
