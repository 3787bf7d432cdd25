/*
 * Builds the organization list in code as one TextView row per entry, and marks the row at
 * currentPos with a check prefix and blue text. Tapping any row closes the popup. Tapping a row
 * that is not current, when the host activity implements OrgDataContract.RefreshDataView, makes a
 * new OrgDataModel that calls refreshToken with a JSON body holding that row's orgId.
 */
package com.dorsanix.client.component.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.QueryDoctorOrganizeBean;
import com.dorsanix.client.component.interfacee.contract.OrgDataContract;
import com.dorsanix.client.component.model.OrgDataModel;
import com.dorsanix.client.component.utils.GsonUtils;

import java.util.Collections;
import java.util.List;

/**
 * 医生所属机构的选择弹窗：当前机构打勾；选了别的机构时由页面（OrgDataContract.RefreshDataView）换取该机构的 token
 */
public class OrgSelectPopupWindow extends PopupWindow {

    public OrgSelectPopupWindow(Activity activity, List<QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO> orgs, int currentPos, int widthDp) {
        super(activity);
        // Density converts dp to pixels; at density 3.0, the 12 dp padding becomes 36 px and a
        // widthDp of 200 becomes 600 px.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(activity.getResources().getColor(R.color.white, null));
        int padding = (int) (12 * density);
        // A null list gives an empty popup; a currentPos outside the list marks no row as current.
        for (int i = 0; orgs != null && i < orgs.size(); i++) {
            QueryDoctorOrganizeBean.ServiceResultDTO.DataDTO org = orgs.get(i);
            // current is captured per row by the click lambda, so each row knows whether it is the
            // selected one.
            boolean current = i == currentPos;
            TextView item = new TextView(activity);
            item.setText(current ? "✓ " + org.getOrgName() : org.getOrgName());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setTextColor(activity.getResources().getColor(current ? R.color.main_blue : R.color.text_gray, null));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                dismiss();
                // If the activity does not implement RefreshDataView, tapping a row only closes
                // the popup.
                if (!current && activity instanceof OrgDataContract.RefreshDataView) {
                    new OrgDataModel((OrgDataContract.RefreshDataView) activity)
                            .refreshToken(GsonUtils.getInstance().toJson(Collections.singletonMap("orgId", org.getOrgId())));
                }
            });
            content.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setContentView(content);
        setWidth((int) (widthDp * density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable together with outside-touchable lets a tap outside
        // close the popup, and focusable lets the back key close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
