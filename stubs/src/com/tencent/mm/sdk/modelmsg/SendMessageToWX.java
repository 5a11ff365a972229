// Stand-in for the WeChat SDK's SendMessageToWX: the share request and its target scene.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** A chat (friend or group). */
        public static final int WXSceneSession = 0;
        /** The timeline (friends circle). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
