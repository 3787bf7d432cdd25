/*
 * Robolectric test of HWQrcodeActivity's album path. It clicks the album button, answers the
 * picker with a PNG written to the cache directory and reads the result the activity finishes
 * with. A rendered QR image must give result_type 1 with the encoded text, and a blank white image
 * must give result_type 2. Native graphics mode makes the bitmaps real, so encoding and decoding
 * actually run.
 */
package com.dorsanix.client.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dorsanix.client.component.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HWQrcodeActivityTest {

    private Intent pickAndScan(Bitmap image) throws Exception {
        HWQrcodeActivity activity = Robolectric.buildActivity(HWQrcodeActivity.class).setup().get();
        activity.findViewById(R.id.qrcode_album).performClick();
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // nanoTime gives each call its own file name, so the two scans in one test never share a
        // file.
        File file = new File(activity.getCacheDir(), System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowActivity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The activity must finish on its own with RESULT_OK even when decoding fails. Success or
        // failure is told only by the extras.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowActivity.getResultCode());
        return shadowActivity.getResultIntent();
    }

    @Test
    public void pickedImageGivesTheQrTextOrDecodeFailure() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("https://127.0.0.1/scan?id=42", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Each of the 200×200 matrix cells becomes one pixel, black for set modules and white
        // otherwise.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        Intent result = pickAndScan(qr);
        assertEquals(1, result.getExtras().getInt("result_type"));
        assertEquals("https://127.0.0.1/scan?id=42", result.getExtras().getString("result_string"));

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertEquals(2, pickAndScan(blank).getExtras().getInt("result_type"));
    }
}
