// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXImageObject): a shared picture.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;
}
