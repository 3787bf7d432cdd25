// Stand-in for billy CC, the component bus (not served by any registry): result of an asynchronous call.
package com.billy.cc.core.component;

public interface IComponentCallback {
    void onResult(CC cc, CCResult result);
}
