/*
 * Full-screen image pager fed by the static LOCAL_MEDIA_LIST, which callers fill before calling
 * start. onCreate copies the list, so later changes to the static list don't affect an open pager.
 * Each page loads its bitmap on DorsanixCloudApplication.threadUtils from a local path or an http
 * address. The background alpha comes from the intent, and tapping any image closes the activity.
 */
package com.dorsanix.client.component.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.ImUtils.ImageUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看图片（cmdFullScreenShowMedia）：LOCAL_MEDIA_LIST 中的图片左右滑动查看，背景为给定透明度的黑色，点击关闭。
 */
public class ImageViewActivity extends AppCompatActivity {
    private static final String EXTRA_ALPHA = "alpha";
    /**
     * Shared by reference between the caller and this screen, and read only when onCreate runs.
     */
    public static List<LocalMedia> LOCAL_MEDIA_LIST = new ArrayList<>();

    public static void start(Context context, float alpha) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra(EXTRA_ALPHA, alpha);
        // Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK,
        // or Android rejects the call.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        float alpha = getIntent().getFloatExtra(EXTRA_ALPHA, 1f);
        // NaN or out-of-range values fall back to fully opaque; 0.5 gives alpha Math.round(127.5)
        // = 128 for the black background.
        if (Float.isNaN(alpha) || alpha < 0 || alpha > 1) {
            alpha = 1f;
        }
        findViewById(R.id.image_view_root).setBackgroundColor(Color.argb(Math.round(alpha * 255), 0, 0, 0));
        List<LocalMedia> mediaList = LOCAL_MEDIA_LIST != null ? new ArrayList<>(LOCAL_MEDIA_LIST) : new ArrayList<>();
        ViewPager2 pager = findViewById(R.id.image_view_pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.itemView;
                String path = mediaList.get(position).getOriginalPath();
                // The path is stored as the tag so the async load can tell whether this recycled
                // view still shows the same item when the bitmap arrives.
                imageView.setTag(path);
                // Clears the image of a previous item so a recycled view shows nothing stale while
                // loading.
                imageView.setImageBitmap(null);
                DorsanixCloudApplication.threadUtils.execute(() -> {
                    Bitmap bitmap = loadBitmap(path);
                    runOnUiThread(() -> {
                        // Drops the result if the view has been rebound to another path meanwhile;
                        // a null bitmap from a failed load leaves the page empty.
                        if (path != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                });
            }

            @Override
            public int getItemCount() {
                return mediaList.size();
            }
        });
    }

    /**
     * 本地路径直接解码，http 地址先下载。
     */
    private static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        // Any path starting with "http", https included, goes through ImageUtil.onlineBitmap;
        // anything else is read as a file path, and decodeFile returns null when it can't decode
        // it.
        return path.startsWith("http") ? ImageUtil.onlineBitmap(path) : BitmapFactory.decodeFile(path);
    }
}
