/*
 * Turns a JSON reply body into an object of the class given at construction, using Gson on the
 * reader that JsonObjectParser.parse opens; response headers are ignored.
 */
package com.elretor.distribution.im.parser;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.sea_monster.exception.InternalException;
import com.sea_monster.exception.ParseException;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.Header;
import org.json.JSONException;

public class GsonParser<T extends Serializable> extends JsonObjectParser<T> {
    Gson gson = new Gson();
    /**
     * Generics are erased at runtime, so Gson needs this Class to know what to build.
     */
    Class<T> cls;

    public GsonParser(Class<T> cls) {
        this.cls = cls;
    }

    @Override
    public void onHeaderParsed(Header[] headers) {

    }

    @Override
    public T jsonParse(JsonReader reader) throws JSONException, IOException, ParseException, InternalException {
        return gson.fromJson(reader, cls);
    }
}
