/*
 * Holds a code, a message and a Result with id, username, token and portrait; Result is a
 * non-static inner class tied to its enclosing instance.
 */
package com.elretor.distribution.entities;

/**
 * 融云登录Entity
 */

public class RongLoginTokenEntity {
    /**
     * code
     */
    public String code;

    /**
     * message
     */
    public String message;

    /**
     * result
     */
    public Result result;

    public class Result {
        /**
         * id
         */
        public String id;

        /**
         * username
         */
        public String username;

        /**
         * token
         */
        public String token;

        /**
         * portrait
         */
        public String portrait;
    }
}
