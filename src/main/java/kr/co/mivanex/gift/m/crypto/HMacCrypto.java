/*
 * Holds a secret and a key fixed at construction; a caller takes timestamp() and passes that same
 * string to sign(), then keeps the two together as CryptSignature does.
 */
package kr.co.mivanex.gift.m.crypto;

import java.nio.charset.StandardCharsets;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs API requests: the signature is the hex HMAC-SHA256, under the secret, of the key, the
 * timestamp (epoch seconds) and the request path joined together.
 */
public class HMacCrypto {
    private static final String ALGORITHM = "HmacSHA256";

    private final String secret;
    private final String key;

    public HMacCrypto(String secret, String key) {
        this.secret = secret;
        this.key = key;
    }

    public String timestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public String sign(String timestamp, String urlPath) throws SignatureException {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            // The parts are joined with no separator, so key "k", timestamp "12" and path "/a"
            // give the MAC of the UTF-8 bytes of "k12/a".
            byte[] digest = mac.doFinal((key + timestamp + urlPath).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte's unsigned value as two lowercase digits, so -1 becomes "ff"
                // and the 32-byte digest becomes 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm or a rejected key, comes out as
            // SignatureException carrying only the cause's message.
            throw new SignatureException("HMAC signing failed: " + e.getMessage());
        }
    }
}
