/*
 * Adds EventBus handlers to WebActivity for call and live pages. A PicInPicEvent with windowStatus
 * 2 whose from equals this class's simple name enters picture-in-picture, if isPipSupported allows
 * it and the device runs API 26 or later with the feature. An LRTCWindowStatusEvent brings this
 * activity back to the front. Call status and video stream events are wrapped with
 * Utils.setAppWebData and sent to the page through appCallWeb under appNoticeAppAction. The
 * subscribers receive events because WebActivity.onCreate registers the instance with EventBus.
 */
package com.dorsanix.client.component.activity;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorsanix.client.component.bean.event.LRTCCallStatusEvent;
import com.dorsanix.client.component.bean.event.LRTCScreenShareStatusEvent;
import com.dorsanix.client.component.bean.event.LRTCWindowStatusEvent;
import com.dorsanix.client.component.bean.event.PicInPicEvent;
import com.dorsanix.client.component.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

/**
 * 音视频通话（LRTC）的H5页面，也是直播页的基类：本页 H5 请求画中画（cmdLrtcWindowStatus 2）时进入画中画，
 * 恢复窗口（cmdLrtcWindowStatus 3）时回到前台；H5 通知的通话状态与视频流信息转给本页 H5（appNoticeAppAction）。
 */
public class LRTCWebActivity extends WebActivity {
    public static final String APP_NOTICE_APP_ACTION = "appNoticeAppAction";

    /**
     * 本页能否进入画中画（清单里 supportsPictureInPicture 的页面）
     */
    protected boolean isPipSupported() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicInPicEvent(PicInPicEvent event) {
        // getClass() gives the runtime subclass, so an event naming
        // "LiveAudienceActivityForPIPMode" reaches only that page type, even when several LRTC
        // pages are open.
        if (event.windowStatus == 2 && getClass().getSimpleName().equals(event.from) && isPipSupported()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLRTCWindowStatusEvent(LRTCWindowStatusEvent event) {
        // Reacts to every LRTCWindowStatusEvent without reading its contents; REORDER_TO_FRONT
        // moves an existing instance of this class forward instead of stacking a new one.
        startActivity(new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLRTCCallStatusEvent(LRTCCallStatusEvent event) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "callStatus");
        map.put("callStatus", event.callStatus);
        appCallWeb(myWebView, APP_NOTICE_APP_ACTION, Utils.setAppWebData(map));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLRTCScreenShareStatusEvent(LRTCScreenShareStatusEvent event) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "videoStream");
        map.put("videoStreamCategory", event.videoStreamCategory);
        map.put("type", event.message);
        // The data is sent as String.valueOf text, so a null value arrives as "null".
        map.put("dataSource", String.valueOf(event.data));
        appCallWeb(myWebView, APP_NOTICE_APP_ACTION, Utils.setAppWebData(map));
    }
}
