/*
 * Wraps the server's JSON reply in Result, whose httpRequestSuccess compares the parsed code with
 * 1.
 */
package com.ixnetor.community.base;

public class BaseEntity {
    /**
     * The server's answer {"code":1,"msg":"..."}; code 1 is success.
     */
    public static class Result {
        private int code;
        private String msg;

        /**
         * Any other code counts as failure, including 0, which an int field keeps when the reply
         * has no code key.
         */
        public boolean httpRequestSuccess() {
            return code == 1;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
