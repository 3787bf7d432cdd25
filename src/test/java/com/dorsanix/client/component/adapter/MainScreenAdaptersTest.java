/*
 * Drives the two main-screen RecyclerView adapters under Robolectric, using bottom-bar data parsed
 * from a JSON literal and a real activity laid out at a fixed size so child views exist. forms()
 * feeds both tests: the first two entries become TabAdapter tabs and the last two become
 * MainTopRightAdapter buttons. show() must run before any getChildAt call. layout() is repeated
 * after each adapter change because updates only reach child views on the next measure and layout
 * pass.
 */
package com.dorsanix.client.component.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.utils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenAdaptersTest {
    /**
     * Order matters: indices 0 and 1 (align "2") are sliced out as tabs, and indices 2 and 3
     * (align "3") as the switch-org and chat buttons, so reordering breaks both tests.
     */
    private static final String FORMS = "[{\"title\":\"首页\",\"bottombar\":{\"name\":\"首页\",\"align\":\"2\"}},"
            + "{\"title\":\"工作台\",\"bottombar\":{\"name\":\"工作台\",\"align\":\"2\"}},"
            + "{\"title\":\"切换机构\",\"bottombar\":{\"name\":\"切换机构\",\"align\":\"3\"}},"
            + "{\"title\":\"聊天\",\"bottombar\":{\"name\":\"聊天\",\"align\":\"3\"}}]";

    private static List<ToolBarBean.ServiceResultBean.FormsBean> forms() {
        // Wraps the array in serviceResult.forms so it matches the ToolBarBean shape that
        // GsonUtils parses into.
        return GsonUtils.getInstance().fromJson("{\"serviceResult\":{\"forms\":" + FORMS + "}}", ToolBarBean.class).getServiceResult().getForms();
    }

    private static RecyclerView show(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        // Horizontal, so every item fits side by side in the 1080-pixel width and adapter position
        // N is child index N.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        layout(recyclerView);
        return recyclerView;
    }

    private static void layout(RecyclerView recyclerView) {
        // Flushes work posted by setContentView or adapter notifications before the explicit
        // measure and layout, which is what binds view holders here.
        ShadowLooper.idleMainLooper();
        // EXACTLY specs of 1080 by 200 give the list a real size; without a measured size no
        // children would be laid out.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 200);
    }

    @Test
    public void tabSelectionFollowsPositionAndClicksReportIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ToolBarBean.ServiceResultBean.FormsBean.BottombarBean> tabs = new ArrayList<>();
        for (ToolBarBean.ServiceResultBean.FormsBean form : forms().subList(0, 2)) {
            tabs.add(form.getBottombar());
        }
        TabAdapter adapter = new TabAdapter(activity, tabs);
        List<Integer> clicks = new ArrayList<>();
        adapter.setOnTabClickListener(clicks::add);
        RecyclerView recyclerView = show(activity, adapter);
        // Selection changes after the first layout, so only the second layout pass rebinds both
        // children with the new state.
        adapter.setSelectedPosition(1);
        layout(recyclerView);
        assertFalse(recyclerView.getChildAt(0).isSelected());
        assertTrue(recyclerView.getChildAt(1).isSelected());
        assertEquals("工作台", ((TextView) recyclerView.getChildAt(1).findViewById(R.id.tab_name)).getText().toString());

        recyclerView.getChildAt(0).performClick();
        // Clearing the listener must make the next click a silent no-op, so clicks ends up holding
        // only position 0.
        adapter.setOnTabClickListener(null);
        recyclerView.getChildAt(1).performClick();
        assertEquals(List.of(0), clicks);
    }

    @Test
    public void chatButtonShowsTheUnreadCountAndSwitchOrgButtonIsFound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Copied into an ArrayList so remove works later and the changed list can be passed back
        // through dataNotify.
        List<ToolBarBean.ServiceResultBean.FormsBean> right = new ArrayList<>(forms().subList(2, 4));
        MainTopRightAdapter adapter = new MainTopRightAdapter(activity, right);
        List<String> selected = new ArrayList<>();
        adapter.setOnMusicLibraryListener(bean -> selected.add(bean.getTitle()));
        RecyclerView recyclerView = show(activity, adapter);
        // The first child, bound from the switch-org form, is expected to be the view the adapter
        // reports.
        assertSame(recyclerView.getChildAt(0), adapter.getSwitchOrgView());
        TextView orgBadge = recyclerView.getChildAt(0).findViewById(R.id.top_right_badge);
        TextView chatBadge = recyclerView.getChildAt(1).findViewById(R.id.top_right_badge);

        // A count of 5 is expected only on the chat badge; the switch-org badge stays hidden.
        adapter.notifyMsg(5, false);
        layout(recyclerView);
        assertEquals(View.VISIBLE, chatBadge.getVisibility());
        assertEquals("5", chatBadge.getText().toString());
        assertEquals(View.GONE, orgBadge.getVisibility());
        // 120 exceeds 99, so the badge should read "99+"; a count of 0 then hides it again.
        adapter.notifyMsg(120, true);
        layout(recyclerView);
        assertEquals("99+", chatBadge.getText().toString());
        adapter.notifyMsg(0, false);
        layout(recyclerView);
        assertEquals(View.GONE, chatBadge.getVisibility());

        recyclerView.getChildAt(1).performClick();
        assertEquals(List.of("聊天"), selected);
        // 列表里没有切换机构按钮时为 null
        right.remove(0);
        // With index 0 removed only chat remains, so no switch-org view can be found.
        adapter.dataNotify(right);
        layout(recyclerView);
        assertNull(adapter.getSwitchOrgView());
    }
}
