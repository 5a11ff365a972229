// Working replacement for sea_monster's AuthType: signs a request (adds headers) before it is
// sent; params are the request's fields.
package com.sea_monster.network;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public interface AuthType {
    void signRequest(HttpRequest request, List<NameValuePair> params)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException;
}
