/*
 * Models the toolbar reply as a tree. The result holds a header-portrait flag, a list of forms,
 * each with a title and one bottombar button, and a list of sidebar entries. All fields are
 * private with getters only, so values arrive by reflection, as a JSON parser does when it matches
 * snake_case names such as web_app_id.
 */
package com.dorsanix.client.component.bean;

import java.util.List;

/**
 * 工具栏接口的返回：底部/顶部按钮（forms）与侧栏（siderbars）。
 */
public class ToolBarBean {
    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        /**
         * A primitive, so a reply without this key reads as false.
         */
        private boolean showHeaderPortrait;
        /**
         * Both lists stay null when their key is absent, so check them before iterating.
         */
        private List<FormsBean> forms;
        private List<SiderbarsBean> siderbars;

        public boolean isShowHeaderPortrait() { return showHeaderPortrait; }
        public List<FormsBean> getForms() { return forms; }
        public List<SiderbarsBean> getSiderbars() { return siderbars; }

        public static class FormsBean {
            private String title;
            private BottombarBean bottombar;

            public String getTitle() { return title; }
            public BottombarBean getBottombar() { return bottombar; }

            /**
             * Each button keeps every field as a string, including align and toolbar_type, so any
             * value passes through unchecked.
             */
            public static class BottombarBean {
                private String id;
                private String form_id;
                private String name;
                private String type;
                private String web_app_id;
                private String url_path;
                /**
                 * icon and icon_hover are separate strings, and either one may be null.
                 */
                private String icon;
                private String icon_hover;
                private String align;
                private String toolbar_type;

                public String getId() { return id; }
                public String getForm_id() { return form_id; }
                public String getName() { return name; }
                public String getType() { return type; }
                public String getWeb_app_id() { return web_app_id; }
                public String getUrl_path() { return url_path; }
                public String getIcon() { return icon; }
                public String getIcon_hover() { return icon_hover; }
                public String getAlign() { return align; }
                public String getToolbar_type() { return toolbar_type; }
            }
        }

        /**
         * A sidebar entry holds only type, web_app_id and url_path, which are a subset of a
         * bottombar button's fields.
         */
        public static class SiderbarsBean {
            private String type;
            private String web_app_id;
            private String url_path;

            public String getType() { return type; }
            public String getWeb_app_id() { return web_app_id; }
            public String getUrl_path() { return url_path; }
        }
    }
}
