// Stand-in for the Weibo SDK's WebpageObject: a web page link as post content.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
