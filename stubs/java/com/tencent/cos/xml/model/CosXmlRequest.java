// Stand-in for the cloud object storage SDK: the base of its requests.
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
}
