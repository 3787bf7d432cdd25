/*
 * Wraps the worker id reply. The id arrives as text in serviceResult.data, and opFlag is a
 * primitive, so it reads false when absent.
 */
package com.dorsanix.client.component.bean;

/**
 * worker id 分配接口的返回：serviceResult.data 为 worker id。
 */
public class AssignWorkerIdBean {
    private boolean opFlag;
    private ServiceResultBean serviceResult;

    public boolean isOpFlag() { return opFlag; }
    public ServiceResultBean getServiceResult() { return serviceResult; }

    public static class ServiceResultBean {
        private String data;

        public String getData() { return data; }
    }
}
