// Stand-in for the cloud object storage SDK's service config: only the region (the upload
// host) is kept.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    final String region;

    CosXmlServiceConfig(String region) {
        this.region = region;
    }

    public static class Builder {
        private String region;

        public Builder setAppidAndRegion(String appid, String region) {
            this.region = region;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(region);
        }
    }
}
