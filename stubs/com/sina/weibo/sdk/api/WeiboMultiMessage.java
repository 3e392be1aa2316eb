// Stand-in for the Weibo SDK's WeiboMultiMessage: text plus media of one post.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
