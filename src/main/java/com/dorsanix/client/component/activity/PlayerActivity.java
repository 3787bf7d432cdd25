/*
 * Plays the media at the fileUrl extra in a VideoView with standard MediaController controls; a
 * missing or empty fileUrl shows a toast and closes the screen.
 */
package com.dorsanix.client.component.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.ToastUtils;

/**
 * 播放聊天里的音频、视频文件（fileUrl）。
 */
public class PlayerActivity extends AppCompatActivity {

    public static Class<?> classByOrentation(Context context) {
        return PlayerActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        String fileUrl = getIntent().getStringExtra("fileUrl");
        if (TextUtils.isEmpty(fileUrl)) {
            ToastUtils.showText(getString(R.string.txt_file_url_empty));
            finish();
            return;
        }
        VideoView videoView = findViewById(R.id.player_video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(fileUrl));
        // Returning true marks the error handled, so VideoView shows no error dialog of its own
        // and only the toast appears; the screen stays open.
        videoView.setOnErrorListener((mp, what, extra) -> {
            ToastUtils.showText(getString(R.string.txt_play_failed));
            return true;
        });
        // start may be called before the URI is prepared; VideoView begins playback once
        // preparation completes.
        videoView.start();
    }
}
