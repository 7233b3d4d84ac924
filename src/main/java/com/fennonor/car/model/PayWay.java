package com.fennonor.car.model;

/**
 * The ways to pay: Alipay (layout tag "0") and WeChat Pay (layout tag "1").
 */
public enum PayWay {
    ALI_PAY, WX_PAY
}
