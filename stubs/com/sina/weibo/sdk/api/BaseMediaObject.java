// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.BaseMediaObject): a part of a Weibo post.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
