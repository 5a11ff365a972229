// Part of the working replacement for the sea_monster network library: turns an answer's headers
// and body into the request's result.
package com.sea_monster.network;

import com.sea_monster.exception.InternalException;
import com.sea_monster.exception.ParseException;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseParser<T> {
    T parse(Header[] headers, InputStream body) throws IOException, ParseException, InternalException;
}
