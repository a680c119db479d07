// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): a Weibo post of text
// and media.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
