/*
 * Base for response parsers: a single parse call first hands the headers to onHeaderParsed, then
 * wraps the body in a UTF-8 JsonReader and passes it to the subclass's jsonParse.
 */
package com.elretor.distribution.im.parser;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.sea_monster.exception.InternalException;
import com.sea_monster.exception.ParseException;
import com.sea_monster.network.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * JSON返回解析基类：先交出响应头，再从UTF-8正文读出结果
 */
public abstract class JsonObjectParser<T> implements ResponseParser<T> {

    public abstract void onHeaderParsed(Header[] headers);

    public abstract T jsonParse(JsonReader reader) throws JSONException, IOException, ParseException, InternalException;

    @Override
    public T parse(Header[] headers, InputStream body) throws IOException, ParseException, InternalException {
        onHeaderParsed(headers);
        JsonReader reader = new JsonReader(new InputStreamReader(body, "UTF-8"));
        try {
            return jsonParse(reader);
        } catch (JSONException e) {
            throw new ParseException(e);
        } catch (JsonParseException e) {
            throw new ParseException(e);
        }
    }
}
