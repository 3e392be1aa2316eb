// Stand-in for the WeChat SDK's WXMediaMessage: the title, description, thumbnail and content of a message to share.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/** The content of a message, such as a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
