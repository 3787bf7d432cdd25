/*
 * Shows the document at the fileUrl extra in a WebView with zoom controls; a missing or empty
 * fileUrl shows a toast and closes the screen.
 */
package com.dorsanix.client.component.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.ToastUtils;

/**
 * 查看聊天里的文件（fileUrl）。
 */
public class ReaderActivity extends AppCompatActivity {

    public static Class<?> classByOrentation(Context context) {
        return ReaderActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        String fileUrl = getIntent().getStringExtra("fileUrl");
        if (TextUtils.isEmpty(fileUrl)) {
            ToastUtils.showText(getString(R.string.txt_file_url_empty));
            finish();
            return;
        }
        WebView webView = findViewById(R.id.reader_web_view);
        // File access lets fileUrl be a local file: path as well as a web address.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(fileUrl);
    }
}
