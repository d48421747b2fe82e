package kr.co.mivanex.gift.m.model.vo;

/**
 * A request signature and the timestamp it was made with.
 */
public class CryptSignature {

    private String signature;
    private String timestamp;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
