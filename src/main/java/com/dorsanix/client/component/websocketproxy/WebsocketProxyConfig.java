/*
 * Immutable settings read by RxWebSocketProxy and built through Builder, whose defaults are
 * logging off and a 1 second reconnect delay. The fields are package-private, so they are read
 * only within the proxy package.
 */
package com.dorsanix.client.component.websocketproxy;

import java.util.concurrent.TimeUnit;

/**
 * RxWebSocketProxy 的配置：是否打印日志、断线重连间隔。
 */
public class WebsocketProxyConfig {
    final boolean showLog;
    final long reconnectInterval;
    final TimeUnit reconnectIntervalTimeUnit;

    private WebsocketProxyConfig(Builder builder) {
        this.showLog = builder.showLog;
        this.reconnectInterval = builder.reconnectInterval;
        this.reconnectIntervalTimeUnit = builder.reconnectIntervalTimeUnit;
    }

    public static class Builder {
        private boolean showLog;
        private long reconnectInterval = 1;
        private TimeUnit reconnectIntervalTimeUnit = TimeUnit.SECONDS;

        public Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        /**
         * Sets the delay waited after each failure or close before reconnecting; the value and its
         * unit are passed together to Observable.timer.
         */
        public Builder setReconnectInterval(long reconnectInterval, TimeUnit timeUnit) {
            this.reconnectInterval = reconnectInterval;
            this.reconnectIntervalTimeUnit = timeUnit;
            return this;
        }

        public WebsocketProxyConfig build() {
            return new WebsocketProxyConfig(this);
        }
    }
}
