/*
 * Parses the organisation list into id and name pairs. Each entry is Serializable, so it can
 * travel through Java serialization on its own.
 */
package com.dorsanix.client.component.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 医生所在机构列表接口的返回。
 */
public class QueryDoctorOrganizeBean {
    private ServiceResultDTO serviceResult;

    public static class ServiceResultDTO {
        private List<DataDTO> data;

        public static class DataDTO implements Serializable {
            private String orgId;
            private String orgName;

            public String getOrgId() { return orgId; }
            public String getOrgName() { return orgName; }
        }
    }
}
