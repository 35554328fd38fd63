// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): sending a message to a chat or to
// the timeline.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
