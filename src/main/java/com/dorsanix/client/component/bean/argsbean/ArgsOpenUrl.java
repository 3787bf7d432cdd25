/*
 * Holds the arguments for opening a URL: address, title, an int flag and a nested Config that
 * describes how the page is shown. Every field starts at its Java default, so a missing flag reads
 * 0 and missing booleans read false. A missing config leaves getConfig returning null, so callers
 * must check it before reading type or room data.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * cmdAppOpenUrl / liveOpen 参数：url、title、flag（1=直播画中画）与 config。
 */
public class ArgsOpenUrl {
    private String url;
    private String title;
    /**
     * 0 when absent, which is not the value 1 that the class comment describes.
     */
    private int flag;
    /**
     * Null unless set; all display and room options live inside it.
     */
    private Config config;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * type：web / call / live；直播另有房间信息。
     */
    public static class Config {
        /**
         * Stored as a free string; no check against the listed page types happens here.
         */
        private String type;
        /**
         * false unless set, like backTitleBar and bgTransparent below.
         */
        private boolean animated;
        private String animationType;
        private boolean backTitleBar;
        private boolean bgTransparent;
        private String id;
        /**
         * The room fields are independent strings; nothing here requires them to be set together
         * or ties them to type.
         */
        private String roomId;
        private String roomName;
        private String roomOwner;
        private String avChatRoomId;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isAnimated() {
            return animated;
        }

        public void setAnimated(boolean animated) {
            this.animated = animated;
        }

        public String getAnimationType() {
            return animationType;
        }

        public void setAnimationType(String animationType) {
            this.animationType = animationType;
        }

        public boolean isBackTitleBar() {
            return backTitleBar;
        }

        public void setBackTitleBar(boolean backTitleBar) {
            this.backTitleBar = backTitleBar;
        }

        public boolean isBgTransparent() {
            return bgTransparent;
        }

        public void setBgTransparent(boolean bgTransparent) {
            this.bgTransparent = bgTransparent;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getRoomOwner() {
            return roomOwner;
        }

        public void setRoomOwner(String roomOwner) {
            this.roomOwner = roomOwner;
        }

        public String getAvChatRoomId() {
            return avChatRoomId;
        }

        public void setAvChatRoomId(String avChatRoomId) {
            this.avChatRoomId = avChatRoomId;
        }
    }
}
