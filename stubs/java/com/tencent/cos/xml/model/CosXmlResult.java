// Stand-in for the cloud object storage SDK's result: accessUrl is region/bucket/cosPath,
// without a scheme.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
