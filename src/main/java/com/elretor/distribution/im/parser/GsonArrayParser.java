/*
 * Turns a JSON response body into an ArrayList of T using Gson. The full list type is supplied by
 * the caller as a TypeToken, and response headers are ignored.
 */
package com.elretor.distribution.im.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.sea_monster.exception.InternalException;
import com.sea_monster.exception.ParseException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class GsonArrayParser<T extends Serializable> extends JsonObjectParser<ArrayList<T>>  {
    Gson gson = new Gson();
    /**
     * Needed because T is erased at runtime; callers pass something like new
     * TypeToken<ArrayList<User>>(){} so Gson knows the element class.
     */
    TypeToken<ArrayList<T>> type;


    public GsonArrayParser(TypeToken<ArrayList<T>> type) {
        this.type=type;
    }

    @Override
    public void onHeaderParsed(Header[] headers) {

    }

    @Override
    public ArrayList<T> jsonParse(JsonReader reader) throws JSONException, IOException, ParseException, InternalException {
        // Gson reads the whole array straight from the stream into a new list of the token's type.
        return gson.fromJson(reader, type.getType());
    }
}
