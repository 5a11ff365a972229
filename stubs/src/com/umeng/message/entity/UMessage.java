// Stand-in for the Umeng push SDK's UMessage: a push message; url is what a click opens.
package com.umeng.message.entity;

public class UMessage {

    public String url;

    public UMessage(String url) {
        this.url = url;
    }
}
