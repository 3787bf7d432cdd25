/*
 * Lets the user pick an image with ACTION_GET_CONTENT, decodes it at a reduced size and runs
 * ZXing's MultiFormatReader over its pixels to find a code. The result goes back to the caller
 * with RESULT_OK: result_type 1 with the decoded text, or 2 with an empty string when nothing
 * could be read. Cancelling the picker sets no result and leaves this screen open.
 */
package com.dorsanix.client.component.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;

/**
 * 扫码页：识别用户从相册选取的图片中的二维码。
 * 结果（请求码 302）：result_type 1 带 result_string；2 为无法识别。
 */
public class HWQrcodeActivity extends AppCompatActivity {
    private static final String TAG = "HWQrcodeActivity";
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Upper bound on the longer side of the decoded bitmap, which keeps the pixel array built in
     * decode at a bounded size.
     */
    private static final int MAX_SIDE = 1600;

    /**
     * Ignores its context and always returns this class.
     */
    public static Class<?> classByOrentation(Context context) {
        return HWQrcodeActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_qrcode);
        findViewById(R.id.qrcode_back).setOnClickListener(v -> finish());
        findViewById(R.id.qrcode_album).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a Uri returns without finishing, so the user can choose
        // again or go back.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = decode(data.getData());
        Intent result = new Intent();
        // decode returns null for every failure, so unreadable files, undecodable images and
        // images with no code all map to result_type 2.
        if (text != null) {
            result.putExtra("result_type", 1);
            result.putExtra("result_string", text);
        } else {
            result.putExtra("result_type", 2);
            result.putExtra("result_string", "");
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private String decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight without
            // allocating pixels; the stream is opened again below because this one has been
            // consumed.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // inSampleSize doubles until the longer side fits: for 4000x3000, 4000/1 and 4000/2
            // are over 1600, then 4000/4 = 1000 stops the loop, so the image is decoded at about
            // 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel in ARGB form, which RGBLuminanceSource turns into luminance
            // values.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // TRY_HARDER makes the reader search longer; when no code is found, decode throws
            // NotFoundException, which the catch turns into null.
            return new MultiFormatReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            LogUtil.log(TAG, "decode() failed:" + e);
            return null;
        }
    }
}
