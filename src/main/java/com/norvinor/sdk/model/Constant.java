/*
 * The server base address is read once from a system property when the class loads; request code
 * appends page names to it directly.
 */
package com.norvinor.sdk.model;

public class Constant {
    /**
     * 服务器地址，以/结尾。默认指向本机的服务器替身，可用系统属性 norvinor.HomeUrl 另设
     */
    public static String HomeUrl = System.getProperty("norvinor.HomeUrl", "http://localhost:8086/");
}
