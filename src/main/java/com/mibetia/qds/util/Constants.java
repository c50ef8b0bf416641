package com.mibetia.qds.util;

public class Constants {

    /**
     * Wraps bare http(s) addresses of a message in links; addresses already inside a tag or a
     * link are left alone.
     */
    public static String appendHrefUrl(String html) {
        return html.replaceAll("(?<![\"'=>])(https?://[^\\s<>\"']+)", "<a href=\"$1\">$1</a>");
    }

    public static String getUserMessageType(int type) {
        return type == 1 ? "系统消息" : "个人消息";
    }
}
