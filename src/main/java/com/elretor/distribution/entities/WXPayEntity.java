/*
 * Holds twenty public String fields named after WeChat Pay parameters, from appid to trade_type,
 * with no methods; values such as total_fee and time_start are kept as received text.
 */
package com.elretor.distribution.entities;

/**
 * 微信支付实体类
 */

public class WXPayEntity {
    public String appid;

    public String attach;

    public String body;

    public String detail;

    public String device_info;

    public String fee_type;

    public String goods_tag;

    public String limit_pay;

    public String mch_id;

    public String nonce_str;

    public String notify_url;

    public String openid;

    public String out_trade_no;

    public String product_id;

    public String sign;

    public String spbill_create_ip;

    public String time_expire;

    public String time_start;

    public String total_fee;

    public String trade_type;

}
