// Stand-in for RongCloud's RongIMClient: only the connect callback and its error codes, which
// RongIM.connect answers (see the token rule in io.rong.imkit.RongIM).
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        /** connect() was called before RongIM.init(). */
        NOT_INITIALIZED
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }
}
