// Working replacement for sea_monster's InternalException: a request that could not be carried
// out (I/O failure, non-2xx answer).
package com.sea_monster.exception;

public class InternalException extends Exception {

    public InternalException(String message) {
        super(message);
    }

    public InternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
