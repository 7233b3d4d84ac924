/*
 * Three string codes for verification-code types, each labelled by its trailing comment.
 */
package com.dalbetia.rkserverapi.content;

public class VeriCodeType {
    public static String RA = "RA";  // 找回密码
    public static String CM = "CM";   // 变更手机号
    public static String FA = "FA";  // 快速验证登录
}
