/*
 * Checks the static toast helpers through Robolectric's toast shadow. Empty or null text shows
 * nothing, and a new toast cancels the previous one. The login toast sits at the bottom, offset by
 * a quarter of the screen height. showOnUiThread shows its text once the main looper runs, and the
 * custom layout picks its icon from a flag.
 */
package com.dorsanix.client.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void plainToastsShowTheirTextAndEmptyTextShowsNothing() {
        // Both the empty string and null are skipped, so no toast exists yet.
        ToastUtils.showText("");
        ToastUtils.showLongText(null);
        assertNull(ShadowToast.getLatestToast());

        ToastUtils.showText("已保存");
        assertTrue(ShadowToast.showedToast("已保存"));
        Toast first = ShadowToast.getLatestToast();
        // Showing a second toast cancels the first one.
        ToastUtils.showLongText("再次保存");
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("再次保存", ShadowToast.getTextOfLatestToast());

        // dismissToast cancels whichever toast is current.
        ToastUtils.dismissToast();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void loginToastSitsAQuarterOfTheScreenAboveTheBottom() {
        ToastUtils.showTextLogin("登录成功");
        Toast toast = ShadowToast.getLatestToast();
        int height = ScreenUtil.getScreenHeight(DorsanixCloudApplication.getApplicationsContext());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        // The offset is the screen height times 0.25, truncated to int; for example, a height of
        // 470 gives 117.
        assertEquals((int) (height * 0.25), toast.getYOffset());
    }

    @Test
    public void uiThreadToastComesFromTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.showOnUiThread(activity, "网络异常");
        // The toast appears only after the main looper is idled, so the text is read after that
        // step.
        ShadowLooper.idleMainLooper();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customToastShowsHappyFaceOnlyWhenNotVodType() {
        // With false, the icon is the happy face and the toast is centred; the one-argument
        // overload falls back to the tips icon.
        ToastUtils.showCustomToast("操作成功", false);
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("操作成功", ((TextView) view.findViewById(R.id.tv_msg)).getText().toString());
        ImageView icon = view.findViewById(R.id.img_tips);
        assertEquals(R.drawable.icon_happy_face, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        ToastUtils.showCustomToast("默认图标");
        icon = ShadowToast.getLatestToast().getView().findViewById(R.id.img_tips);
        assertEquals(R.drawable.icon_tips, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
