/*
 * Shows the main page's top-right buttons in a RecyclerView, each built from a FormsBean's
 * bottombar name and icon. Callers replace the list with dataNotify, push the unread total with
 * notifyMsg and set the tint with setIconColor, and each of these redraws every row. While
 * binding, the adapter matches each button name against localized strings to find two rows. One is
 * the switch-organization row, exposed through getSwitchOrgView as an anchor. The other is the
 * chat row, which shows the unread badge. Taps go to the listener set with
 * setOnMusicLibraryListener.
 */
package com.dorsanix.client.component.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.utils.DrawableUtil;
import com.dorsanix.client.component.utils.ImUtils.ImageUtil;

import java.util.List;

/**
 * 主页右上角按钮（扫一扫、切换机构、聊天、页面）；聊天按钮上显示未读数
 */
public class MainTopRightAdapter extends RecyclerView.Adapter<MainTopRightAdapter.Holder> {
    private final Context context;
    private List<ToolBarBean.ServiceResultBean.FormsBean> list;
    private OnListener listener;
    /**
     * Last total passed to notifyMsg; only the chat row shows it, and only while it is above zero.
     */
    private int unReadCount;
    private String iconColor;
    /**
     * Item view of the row bound to the switch-organization button, kept only while that holder
     * still shows that button.
     */
    private View switchOrgView;

    public interface OnListener {
        void onTopRightSelected(ToolBarBean.ServiceResultBean.FormsBean formsBean);
    }

    public MainTopRightAdapter(Context context, List<ToolBarBean.ServiceResultBean.FormsBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnMusicLibraryListener(OnListener listener) {
        this.listener = listener;
    }

    public void dataNotify(List<ToolBarBean.ServiceResultBean.FormsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * @param count  未读总数（调用方已按 isPlus 累加好）
     * @param isPlus 是否为新消息累加
     */
    public void notifyMsg(int count, boolean isPlus) {
        unReadCount = count;
        notifyDataSetChanged();
    }

    public void setIconColor(String color) {
        iconColor = color;
        notifyDataSetChanged();
    }

    /**
     * 切换机构按钮，机构选择弹窗挂在它下面；没有该按钮时为 null
     */
    public View getSwitchOrgView() {
        return switchOrgView;
    }

    /**
     * True when the button has a bottombar whose name contains the localized text of textRes; a
     * missing bottombar or name never matches.
     */
    private boolean nameContains(ToolBarBean.ServiceResultBean.FormsBean bean, int textRes) {
        return bean.getBottombar() != null && bean.getBottombar().getName() != null
                && bean.getBottombar().getName().contains(context.getString(textRes));
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_main_top_right, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ToolBarBean.ServiceResultBean.FormsBean bean = list.get(position);
        holder.name.setText(bean.getBottombar() == null ? "" : bean.getBottombar().getName());
        holder.icon.setImageDrawable(null);
        if (bean.getBottombar() != null) {
            ImageUtil.displayImage(holder.icon, bean.getBottombar().getIcon());
        }
        if (!TextUtils.isEmpty(iconColor)) {
            holder.name.setTextColor(Color.parseColor(iconColor));
            DrawableUtil.getChangeColorDrawable(holder.icon.getDrawable(), iconColor);
        }
        // A recycled holder may have shown the switch button before; if it now shows another
        // button, the stored view is dropped so getSwitchOrgView does not point at the wrong row.
        if (nameContains(bean, R.string.txt_switch_org)) {
            switchOrgView = holder.itemView;
        } else if (switchOrgView == holder.itemView) {
            switchOrgView = null;
        }
        // The badge text is capped: 7 shows as 7 and 150 as 99+. A count of zero or less hides the
        // badge, as it is on every row that is not the chat button.
        if (nameContains(bean, R.string.txt_chat) && unReadCount > 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        // The lambda captures the bean bound now but reads the listener field at tap time, so a
        // listener set later still gets taps.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTopRightSelected(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, allowed by the constructor and by dataNotify, shows no buttons.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView badge;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.top_right_icon);
            name = itemView.findViewById(R.id.top_right_name);
            badge = itemView.findViewById(R.id.top_right_badge);
        }
    }
}
