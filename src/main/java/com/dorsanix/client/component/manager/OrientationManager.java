/*
 * Keeps one process-wide orientation value and tells registered listeners whenever it is set. The
 * singleton reads its starting value from DeviceUtil.getPhoneConfig on first creation, and
 * setOrientation overwrites it and notifies every listener synchronously on the caller's thread.
 * The static isAppOrientation* checks first ask isAppOrientationNotSet whether the stored
 * "customSettings" JSON carries a non-empty "orientation" entry. Only when it does do they compare
 * the in-memory value, not the stored string, against 1, 2 or 3.
 */
package com.dorsanix.client.component.manager;

import android.content.Context;

import com.dorsanix.client.component.utils.DeviceUtil;
import com.dorsanix.client.component.utils.SharedPreferencesUtil;
import com.dorsanix.client.component.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationManager {
    private static OrientationManager instance;
    private List<OnOrientationChangeListener> listeners;
    // 1=自动，2=横向，3=纵向
    private int currentOrientation = 0;

    public interface OnOrientationChangeListener {
        void onOrientationChanged(int newOrientation);
    }

    private OrientationManager(Context context) {
        listeners = new ArrayList<>();
        // Integer.parseInt throws NumberFormatException when the config string is not a decimal
        // integer, so construction, and with it the first getInstance call, fails for such a
        // value.
        currentOrientation = Integer.parseInt(DeviceUtil.getPhoneConfig(context));
    }

    /**
     * Only the context from the first call is used; later contexts are ignored once the instance
     * exists.
     */
    public static synchronized OrientationManager getInstance(Context context) {
        if (instance == null) {
            instance = new OrientationManager(context);
        }
        return instance;
    }

    /**
     * Listeners are notified even when the new value equals the old one.
     */
    public void setOrientation(int newOrientation) {
        this.currentOrientation = newOrientation;
        notifyOrientationChanged();
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    /**
     * Duplicates are detected with equals, so registering the same listener twice still yields one
     * callback per change.
     */
    public void addListener(OnOrientationChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnOrientationChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyOrientationChanged() {
        for (OnOrientationChangeListener listener : listeners) {
            listener.onOrientationChanged(currentOrientation);
        }
    }


    public static boolean isAppOrientationAuto(Context context) {
        // Example: customSettings {"orientation":"x"} with currentOrientation 1 gives true; with
        // "orientation" missing it gives false whatever currentOrientation holds.
        return !isAppOrientationNotSet(context) && getInstance(context).getCurrentOrientation() == 1;
    }

    public static boolean isAppOrientationLandscape(Context context) {
        return !isAppOrientationNotSet(context) && getInstance(context).getCurrentOrientation() == 2;
    }

    public static boolean isAppOrientationPortrait(Context context) {
        return !isAppOrientationNotSet(context) && getInstance(context).getCurrentOrientation() == 3;
    }

    /**
     * Returns true for an absent or empty "orientation" key, including the "{}" default when
     * nothing is stored; unparsable JSON returns false, so the other checks then fall through to
     * currentOrientation.
     */
    public static boolean isAppOrientationNotSet(Context context) {
        String spData = SharedPreferencesUtil.getStringData("customSettings", "{}");
        JSONObject settingsObject = null;
        try {
            settingsObject = new JSONObject(spData);
            String orientationStr = settingsObject.optString("orientation");  //UI配置
            if (StringUtils.isEmpty(orientationStr)) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }
}
