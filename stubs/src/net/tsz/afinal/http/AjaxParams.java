// Working replacement for afinal's AjaxParams: request fields for FinalHttp.post. String fields
// go form-urlencoded; any InputStream field turns the body into multipart/form-data.
package net.tsz.afinal.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final LinkedHashMap<String, String> strings = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, InputStream> streams = new LinkedHashMap<String, InputStream>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            strings.put(key, value);
        }
    }

    /** A file field; its file name in the multipart body is the key. */
    public void put(String key, InputStream stream) {
        if (key != null && stream != null) {
            streams.put(key, stream);
        }
    }

    public Map<String, String> strings() {
        return strings;
    }

    public Map<String, InputStream> streams() {
        return streams;
    }

    public boolean isMultipart() {
        return !streams.isEmpty();
    }

    /** The string fields as a form-urlencoded body (UTF-8). */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : strings.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString() + (streams.isEmpty() ? "" : " files=" + streams.keySet());
    }
}
