// Stand-in for the DingTalk share SDK (not served by any registry): a message carrying one media object.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDMediaMessage {
    public IMediaObject mMediaObject;

    public interface IMediaObject {
    }
}
