/*
 * Holds the order that PayActivity parses from its order extra. It is an order id plus a nested
 * PayInfoBean of string payment fields, and all of them are read-only once Gson has filled them.
 */
package com.ixnetor.community.entity.pay;

/**
 * The server's order, read from its JSON with Gson.
 */
public class YzPayOrderBean {
    /**
     * Gson fills each field by matching its name to a JSON key, and a missing key leaves it null.
     */
    private String orderId;
    private PayInfoBean payInfo;

    public String getOrderId() {
        return orderId;
    }

    public PayInfoBean getPayInfo() {
        return payInfo;
    }

    /**
     * The field names, not the getters, must match the server's JSON keys, so renaming a field
     * silently breaks parsing.
     */
    public static class PayInfoBean {
        private String payInfo;
        private String key;
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String packinfo;
        private String sign;

        public String getPayInfo() {
            return payInfo;
        }

        public String getKey() {
            return key;
        }

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackinfo() {
            return packinfo;
        }

        public String getSign() {
            return sign;
        }
    }
}
