/*
 * Holds the five device-log fields that sendLog serializes as the JSON request body.
 */
package kr.co.mivanex.gift.m.handler;

public class GRSLog {
    String uid;
    String model;
    String os;
    String ver;
    String msg;

    public GRSLog(String uid, String model, String os, String ver, String msg) {
        this.uid = uid;
        this.model = model;
        this.os = os;
        this.ver = ver;
        this.msg = msg;
    }
}
