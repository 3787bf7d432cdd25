/*
 * Shows the main page's tab bar in a RecyclerView built from a list of BottombarBean entries.
 * setSelectedPosition and setStyleBean each store their state and rebind every row. Binding
 * compares each position with selectedPosition to choose between the hover and normal icon and to
 * pick the text color. Taps report the holder's current adapter position to OnTabClickListener,
 * which decides what becomes selected.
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
import com.dorsanix.client.component.bean.ToolbarStyleBean;
import com.dorsanix.client.component.utils.ImUtils.ImageUtil;

import java.util.List;

/**
 * 主页底部（横屏为左侧）的tab：选中的tab显示 icon_hover，其它显示 icon；配置了导航样式时选中文字用样式的字体颜色
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {
    private final Context context;
    private final List<ToolBarBean.ServiceResultBean.FormsBean.BottombarBean> list;
    private OnTabClickListener onTabClickListener;
    /**
     * -1 matches no position, so until a tab is selected every tab is drawn unselected.
     */
    private int selectedPosition = -1;
    private ToolbarStyleBean styleBean;

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public TabAdapter(Context context, List<ToolBarBean.ServiceResultBean.FormsBean.BottombarBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setStyleBean(ToolbarStyleBean styleBean) {
        this.styleBean = styleBean;
        notifyDataSetChanged();
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(context).inflate(R.layout.item_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bean = list.get(position);
        boolean selected = position == selectedPosition;
        // Selecting the item view also marks its children selected through ViewGroup's dispatch,
        // which lets the color_radiobutton state list switch to its selected color.
        holder.itemView.setSelected(selected);
        holder.name.setText(bean.getName());
        // The style color applies only to the selected tab and only when it is not empty;
        // otherwise the state list, driven by the selected flag above, sets the color.
        if (selected && styleBean != null && !TextUtils.isEmpty(styleBean.getFontColor())) {
            holder.name.setTextColor(Color.parseColor(styleBean.getFontColor()));
        } else {
            holder.name.setTextColor(context.getResources().getColorStateList(R.color.color_radiobutton, null));
        }
        holder.icon.setImageDrawable(null);
        ImageUtil.displayImage(holder.icon, selected ? bean.getIcon_hover() : bean.getIcon());
        holder.itemView.setOnClickListener(v -> {
            if (onTabClickListener != null) {
                // Read at tap time rather than taken from position, so the index stays right if
                // rows shifted after binding; it can be RecyclerView.NO_POSITION while the row is
                // being removed.
                onTabClickListener.onTabClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The constructor's list must not be null; it is never replaced afterwards.
        return list.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        TabHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.tab_icon);
            name = itemView.findViewById(R.id.tab_name);
        }
    }
}
