/*
 * Plays a list of videos in order. onCreate parses the recordList JSON into urls and sets current
 * to the index of the record whose id equals currentVideoId, then plays it. The completion
 * listener advances current and plays the next video, stopping after the last.
 */
package com.dorsanix.client.component.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.LogUtil;
import com.dorsanix.client.component.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 小视频播放（cmdAppOpenRecordVideo）：recordList 为视频记录 [{id, videoUrl}]，从 currentVideoId 开始播放，播完接着播下一个。
 */
public class SmallVideoRecordActivity extends AppCompatActivity {
    private static final String TAG = "SmallVideoRecordActivity";
    /**
     * Only records with a non-empty url are kept, so an index here can differ from the record's
     * position in recordList.
     */
    private final List<String> urls = new ArrayList<>();
    /**
     * Defaults to 0, so playback starts at the first playable video when currentVideoId matches no
     * record.
     */
    private int current;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video_record);
        String currentVideoId = getIntent().getStringExtra("currentVideoId");
        try {
            JSONArray records = new JSONArray(getIntent().getStringExtra("recordList"));
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                // Falls back to the "url" key when "videoUrl" is missing or empty.
                String url = record.optString("videoUrl", record.optString("url"));
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // urls.size() before the add is the index this url is about to take: for records
                // [A without url, B, C] and id C, current becomes 1. If several records share the
                // id, the last one wins.
                if (record.optString("id").equals(currentVideoId)) {
                    current = urls.size();
                }
                urls.add(url);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, "recordList error:" + e.getMessage());
        }
        if (urls.isEmpty()) {
            ToastUtils.showText(getString(R.string.txt_play_failed));
            finish();
            return;
        }
        videoView = findViewById(R.id.small_video_view);
        videoView.setOnCompletionListener(mp -> {
            // At the last video the listener does nothing, so playback ends there.
            if (current + 1 < urls.size()) {
                current++;
                play();
            }
        });
        play();
    }

    private void play() {
        videoView.setVideoURI(Uri.parse(urls.get(current)));
        videoView.start();
    }
}
