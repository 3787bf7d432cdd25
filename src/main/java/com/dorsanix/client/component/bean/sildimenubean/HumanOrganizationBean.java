/*
 * Maps the user and organization response; serviceResult holds id, caid, name, portrait and the
 * list of switchable organizations. Only the first four have getters, and getServiceResult stays
 * null unless the mapper fills it.
 */
package com.dorsanix.client.component.bean.sildimenubean;

import java.util.List;

/**
 * 当前用户与机构信息接口的返回：名称、头像与可切换的机构。
 */
public class HumanOrganizationBean {
    private ServiceResultBean serviceResult;

    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String id;
        private String caid;
        private String name;
        private String portrait;
        /**
         * Has no getter, and neither do the orgId and orgName fields of its entries.
         */
        private List<DataOwnerOrgListBean> dataOwnerOrgList;

        public String getId() { return id; }
        public String getCaid() { return caid; }
        public String getName() { return name; }
        public String getPortrait() { return portrait; }

        public static class DataOwnerOrgListBean {
            private String orgId;
            private String orgName;
        }
    }
}
