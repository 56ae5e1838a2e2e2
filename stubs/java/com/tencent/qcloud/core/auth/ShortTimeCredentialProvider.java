// Stand-in for the cloud object storage SDK's credential provider: the stand-in upload signs
// nothing, so the key pair is not kept.
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider {
    public ShortTimeCredentialProvider(String secretId, String secretKey, long duration) {
    }
}
