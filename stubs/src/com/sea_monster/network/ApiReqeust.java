// Working replacement for sea_monster's ApiReqeust: a request description (method, URI, fields,
// callback) that obtainRequest turns into a runnable AbstractHttpRequest with a parser and signer.
package com.sea_monster.network;

import org.apache.http.NameValuePair;

import java.net.URI;
import java.util.List;

public abstract class ApiReqeust<T> {

    /** Fields go form-urlencoded in the body. */
    public static final int POST_METHOD = 1;

    private final int method;
    private final URI uri;
    private final List<NameValuePair> params;
    private final ApiCallback<T> callback;

    public ApiReqeust(int method, URI uri, List<NameValuePair> params, ApiCallback<T> callback) {
        this.method = method;
        this.uri = uri;
        this.params = params;
        this.callback = callback;
    }

    public AbstractHttpRequest<T> obtainRequest(ResponseParser<T> parser, AuthType authType) {
        return new AbstractHttpRequest<T>(method == POST_METHOD ? "POST" : "GET", uri, params, parser, authType, callback);
    }
}
