// Working replacement for sea_monster's AbstractHttpRequest: one request, ready to run. execute()
// signs it through its AuthType, sends it over HttpURLConnection (JVM proxy settings apply) and
// parses the answer with its parser.
package com.sea_monster.network;

import android.util.Log;

import com.sea_monster.exception.InternalException;
import com.sea_monster.exception.ParseException;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractHttpRequest<T> {

    private static final String TAG = "AbstractHttpRequest";

    private final String method;
    private final URI uri;
    private final List<NameValuePair> params;
    private final ResponseParser<T> parser;
    private final AuthType authType;
    private final ApiCallback<T> callback;

    public AbstractHttpRequest(String method, URI uri, List<NameValuePair> params, ResponseParser<T> parser,
            AuthType authType, ApiCallback<T> callback) {
        this.method = method;
        this.uri = uri;
        this.params = params != null ? params : new ArrayList<NameValuePair>();
        this.parser = parser;
        this.authType = authType;
        this.callback = callback;
    }

    public URI getUri() {
        return uri;
    }

    public ApiCallback<T> getCallback() {
        return callback;
    }

    /** Sends the request and returns the parsed answer (runs on the calling thread). */
    public T execute() throws IOException, ParseException, InternalException {
        BasicHttpRequest signed = new BasicHttpRequest(method, uri.toString());
        if (authType != null) {
            try {
                authType.signRequest(signed, params);
            } catch (Exception e) {
                throw new InternalException("sign failed", e);
            }
        }
        StringBuilder form = new StringBuilder();
        for (NameValuePair p : params) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        String url = uri.toString();
        if ("GET".equals(method) && form.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + form;
        }
        Log.d(TAG, method + " " + url + ("POST".equals(method) ? " " + form : ""));
        HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            for (Header h : signed.getAllHeaders()) {
                conn.addRequestProperty(h.getName(), h.getValue());
            }
            if ("POST".equals(method)) {
                byte[] body = form.toString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new InternalException("HTTP " + code + " for " + uri);
            }
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() == null) continue;
                for (String v : e.getValue()) {
                    headers.add(new BasicHeader(e.getKey(), v));
                }
            }
            InputStream in = conn.getInputStream();
            try {
                return parser.parse(headers.toArray(new Header[0]), in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
