// Stand-in for vivo push (not served by any registry): result of turning push on.
package com.vivo.push;

public interface IPushActionListener {
    /** state 0 is success */
    void onStateChanged(int state);
}
