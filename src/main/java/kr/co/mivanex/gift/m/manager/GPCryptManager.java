package kr.co.mivanex.gift.m.manager;

import java.security.SignatureException;

import kr.co.mivanex.gift.m.crypto.HMacCrypto;
import kr.co.mivanex.gift.m.exception.NotInitializedException;
import kr.co.mivanex.gift.m.model.vo.CryptSignature;

/**
 * 해당 클래스에서 암호화 관련된 클래스를 담을것.
 */
public class GPCryptManager {

    private static GPCryptManager mInstance = null;
    private HMacCrypto macCrypto;

    public static GPCryptManager getInstance() {
        if (mInstance == null) {
            mInstance = new GPCryptManager();
        }
        return mInstance;
    }

    /**
     * API 및 기타 Security 에 대한 key / secret 값 설정
     */
    public void initCrypto(String key, String secret) {
        // ++ API 통신관련 설정
        macCrypto = new HMacCrypto(secret, key);
    }

    /**
     * API Server Rest API 호출시, Signature 생성
     */
    public CryptSignature getSingature(String urlPath) throws NotInitializedException, SignatureException {
        // Signing is refused until initCrypto has run. Calling initCrypto again replaces the keys
        // for all later signatures.
        if (macCrypto == null) {
            throw new NotInitializedException("Not Initialized", HMacCrypto.class);
        }

        CryptSignature signature = new CryptSignature();
        // The single timestamp is both signed and returned, so the pair always matches. Reading a
        // second timestamp for the setter would break that.
        String timestamp = macCrypto.timestamp();
        signature.setSignature(macCrypto.sign(timestamp, urlPath));
        signature.setTimestamp(timestamp);

        return signature;
    }
}
