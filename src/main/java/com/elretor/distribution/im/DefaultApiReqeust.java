/*
 * Adapts the sea_monster ApiReqeust for the 融云 calls: the subclass adds nothing and hands method,
 * URI, parameters and callback straight to the base request.
 */
package com.elretor.distribution.im;

import com.sea_monster.network.ApiCallback;
import com.sea_monster.network.ApiReqeust;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 融云接口请求：method 1 为 POST（参数表单提交），0 为 GET
 */
public class DefaultApiReqeust<T> extends ApiReqeust<T> {

    public DefaultApiReqeust(int method, URI uri, List<NameValuePair> params, ApiCallback<T> callback) {
        super(method, uri, params, callback);
    }
}
