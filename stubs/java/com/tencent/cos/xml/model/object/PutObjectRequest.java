// Stand-in for the cloud object storage SDK's upload request: a local file put under
// bucket/cosPath.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

import java.util.Set;

public class PutObjectRequest extends CosXmlRequest {
    public final String bucket;
    public final String cosPath;
    public final String srcPath;

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }

    /** The stand-in signs nothing. */
    public void setSign(long seconds, Set<String> headerKeys, Set<String> queryKeys) {
    }
}
