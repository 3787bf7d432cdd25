/*
 * Holds one bottom tab: ten strings describing the button, plus a mutable Fragment for its page.
 * writeToParcel writes the ten strings in a fixed order, and the Parcel constructor reads them
 * back in that same order through the public constructor, so the bean can travel in a Bundle. The
 * Fragment is never written, so a bean rebuilt from a Parcel has a null fragment until setFragment
 * is called again.
 */
package com.dorsanix.client.component.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/**
 * 一个底部标签页：按钮数据（可放入 Bundle）与它的页面 Fragment（不随 Parcel 传递）。
 */
public class ToolBarBeanMy implements Parcelable {
    private final String id;
    private final String form_id;
    private final String name;
    private final String type;
    private final String web_app_id;
    private final String url_path;
    private final String icon;
    private final String icon_hover;
    private final String align;
    private final String toolbar_type;
    /**
     * Not final and not parceled, so it is set after construction and lost whenever the bean is
     * recreated from a Parcel.
     */
    private Fragment fragment;

    public ToolBarBeanMy(String id, String form_id, String name, String type, String web_app_id,
                         String url_path, String icon, String icon_hover, String align, String toolbar_type) {
        this.id = id;
        this.form_id = form_id;
        this.name = name;
        this.type = type;
        this.web_app_id = web_app_id;
        this.url_path = url_path;
        this.icon = icon;
        this.icon_hover = icon_hover;
        this.align = align;
        this.toolbar_type = toolbar_type;
    }

    protected ToolBarBeanMy(Parcel in) {
        // Java evaluates arguments left to right, so the reads fill id, form_id and the rest up to
        // toolbar_type in the order writeToParcel wrote them; adding a field means changing both
        // lists, or every later field shifts by one.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<ToolBarBeanMy> CREATOR = new Creator<ToolBarBeanMy>() {
        @Override
        public ToolBarBeanMy createFromParcel(Parcel in) {
            return new ToolBarBeanMy(in);
        }

        @Override
        public ToolBarBeanMy[] newArray(int size) {
            return new ToolBarBeanMy[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order must match the constructor parameter order exactly, because the Parcel
        // constructor reads the values back by position; null strings are written and read back as
        // null.
        for (String s : new String[]{id, form_id, name, type, web_app_id, url_path, icon, icon_hover, align, toolbar_type}) {
            dest.writeString(s);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() { return name; }
    public String getWeb_app_id() { return web_app_id; }
    public String getUrl_path() { return url_path; }
    public Fragment getFragment() { return fragment; }
    public void setFragment(Fragment fragment) { this.fragment = fragment; }
}
