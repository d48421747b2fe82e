/*
 * Sorts a URL string into one of four kinds by checking its prefix.
 */
package kr.co.mivanex.gift.m.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum ClientType {
    WEB,
    JAVASCRIPT,
    BLANK,
    APP;

    public static ClientType getClientType(String url) {
        Pattern urlPattern = Pattern.compile("^(https?):\\/\\/([^:\\/\\s]+)(/?)");
        Matcher m = urlPattern.matcher(url);
        if (m.find()) {
            return WEB;
        } else if(url.startsWith("javascript:")){
            return JAVASCRIPT;
        }else if(url.startsWith("about:blank")){
            return BLANK;
        }else{
            return APP;
        }
    }
}
