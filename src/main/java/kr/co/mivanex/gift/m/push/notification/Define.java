/*
 * Constant keys for the push payload JSON, including the top-level "mps" and "aps" objects and
 * fields such as seqno, title, body and EXT, plus three string type codes "2", "3" and "4".
 */
package kr.co.mivanex.gift.m.push.notification;

public interface Define {
    public static final String KEY_MPS 		= "mps";
    public static final String KEY_APS 		= "aps";
    public static final String KEY_MESSAGE 	= "message";
    public static final String KEY_ALERT 	= "alert";
    public static final String KEY_SEQNO 	= "seqno";
    public static final String KEY_TITLE 	= "title";
    public static final String KEY_BODY 	= "body";
    public static final String KEY_TYPE 	= "type";
    public static final String KEY_EXT 		= "EXT";

    public static final String TYPE_WEB 	= "2";
    public static final String TYPE_IMAGE 	= "3";
    public static final String TYPE_VIDEO 	= "4";
}
