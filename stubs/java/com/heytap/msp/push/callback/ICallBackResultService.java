// Stand-in for OPPO (HeyTap) push (not served by any registry): registration result callback.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    /** responseCode 0 with the registration id, else an error code and null */
    void onRegister(int responseCode, String registerID);
}
