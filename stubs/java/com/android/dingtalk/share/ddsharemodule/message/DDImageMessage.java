// Stand-in for the DingTalk share SDK (not served by any registry): an image given by its local path.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDImageMessage implements DDMediaMessage.IMediaObject {
    public String mImagePath;
}
