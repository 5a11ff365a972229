// Working replacement for sea_monster's ParseException: an answer body the parser could not read.
package com.sea_monster.exception;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
