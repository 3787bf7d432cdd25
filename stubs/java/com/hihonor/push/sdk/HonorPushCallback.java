// Stand-in for Honor push (not served by any registry): result callback.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T t);

    void onFailure(int errorCode, String errorString);
}
