// Stand-in for xUtils 2's multipart MultipartEntity, written from the app's calls: hands on to
// httpmime's MultipartEntity (an HttpEntity with addPart).
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
