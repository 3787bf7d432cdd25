/*
 * Holds the key exchange state for request encryption: an RSA public key fetched from the server
 * and an AES key generated in memory. The code needs a set call order: fetchRsaPublicKeyAsync,
 * then parseRsaAndCachedPublicKey on its result, then getAesKeyAndGen and saveAesSecretKey, with
 * saveAesKeyToSp once the upload succeeds. EncryptionInterceptor reads only the stored key, so
 * encryption begins after that last step. clear drops only the in-memory state, while clearAesKey
 * also removes the stored key.
 */
package com.dorsanix.client.component.encrypt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.http.utils.KeyOkHttpUtil;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.AppIdManager;
import com.dorsanix.client.component.utils.SpUtils;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 请求加密的密钥：取服务端 RSA 公钥并缓存，生成 AES 密钥，用公钥加密后按 appId 上传，
 * 上传成功后才存入 SharedPreferences。密钥与密文都用 Base64 文本。
 */
public class KeyManager {
    private static final String TAG = "KeyManager";
    private static final String SP_AES_KEY = "aesSecretKey";
    /**
     * volatile so that a thread taking the unlocked fast path in getInstance sees a fully built
     * instance.
     */
    private static volatile KeyManager instance;
    private PublicKey rsaPublicKey;
    private String aesKey;

    private KeyManager() {
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static KeyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (KeyManager.class) {
                if (instance == null) {
                    instance = new KeyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds {"appId": ...} for the key requests and falls back to an empty JSON object if
     * building it fails.
     */
    private static String appIdJson() {
        try {
            return new JSONObject().put("appId", AppIdManager.getInstance().getAppId()).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public void fetchRsaPublicKeyAsync(KeyOkHttpUtil.HttpCallBack callBack) {
        // Returns at once; the callback receives the server reply, which is meant for
        // parseRsaAndCachedPublicKey.
        KeyOkHttpUtil.postAsync(OkHttpUtil.serviceUrl("key/getRsaPublicKey"), appIdJson(), callBack);
    }

    /**
     * 解析公钥接口的返回并缓存公钥，失败返回 false。
     */
    public boolean parseRsaAndCachedPublicKey(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // A missing or false opFlag returns false and leaves any previously cached public key
            // in place.
            if (!object.optBoolean("opFlag")) {
                return false;
            }
            // Expects serviceResult.publicKey to hold a Base64 X.509-encoded RSA public key; any
            // other shape throws and is reported as false.
            byte[] encoded = Base64.getDecoder().decode(object.getJSONObject("serviceResult").getString("publicKey"));
            rsaPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "parseRsaAndCachedPublicKey error:" + e.getMessage());
            return false;
        }
    }

    /**
     * 内存中的 AES 密钥，没有时生成一个（128 位）。
     */
    public synchronized String getAesKeyAndGen() {
        // Returns the existing key once one is held, including a key that getAesKey loaded from
        // storage, so a new key is generated only after clear or clearAesKey. If generation fails,
        // null is returned.
        if (TextUtils.isEmpty(aesKey)) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                // 128 bits gives a 16-byte key, which Base64 encodes as 24 characters.
                generator.init(128, new SecureRandom());
                aesKey = Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
            } catch (Exception e) {
                Log.e(TAG, "getAesKeyAndGen error:" + e.getMessage());
            }
        }
        return aesKey;
    }

    /**
     * 用缓存的 RSA 公钥加密 AES 密钥并上传；async 为 true 时在线程池中上传并立即返回 true。
     * 返回服务端是否接收。
     */
    public boolean saveAesSecretKey(boolean async, String aesKey) {
        // The async path reports true before the upload runs, so the caller cannot learn from the
        // return value whether the server accepted the key.
        if (async) {
            DorsanixCloudApplication.threadUtils.execute(() -> saveAesSecretKey(false, aesKey));
            return true;
        }
        // Fails without a network call until parseRsaAndCachedPublicKey has cached a public key.
        if (rsaPublicKey == null || TextUtils.isEmpty(aesKey)) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            // Encrypts the raw decoded key bytes, not the Base64 text, and Base64-encodes the RSA
            // output for the JSON body.
            String secretKey = Base64.getEncoder().encodeToString(cipher.doFinal(Base64.getDecoder().decode(aesKey)));
            String json = new JSONObject(appIdJson()).put("secretKey", secretKey).toString();
            String result = KeyOkHttpUtil.post(OkHttpUtil.serviceUrl("key/saveAesSecretKey"), json);
            // A null reply, a false opFlag or any exception in the steps above all give false; the
            // key is not stored here in any case.
            return result != null && new JSONObject(result).optBoolean("opFlag");
        } catch (Exception e) {
            Log.e(TAG, "saveAesSecretKey error:" + e.getMessage());
            return false;
        }
    }

    public void saveAesKeyToSp(String aesKey) {
        SpUtils.put(SP_AES_KEY, aesKey);
    }

    public String getAesKeyFromSp() {
        // Returns an empty string when nothing is stored, which EncryptionInterceptor treats as
        // "do not encrypt".
        return (String) SpUtils.get(SP_AES_KEY, "");
    }

    /**
     * 内存中的 AES 密钥；进程重启后取已存的密钥。
     */
    public synchronized String getAesKey() {
        // After a process restart the in-memory key is empty, so the stored key is loaded once and
        // kept for later calls.
        if (TextUtils.isEmpty(aesKey)) {
            aesKey = getAesKeyFromSp();
        }
        return aesKey;
    }

    /**
     * 清除已存和内存中的 AES 密钥。
     */
    public synchronized void clearAesKey() {
        // Removing the stored key stops EncryptionInterceptor from encrypting, and nulling the
        // field lets getAesKeyAndGen create a new key.
        SpUtils.remove(SP_AES_KEY);
        aesKey = null;
    }

    /**
     * 清除内存中的公钥和 AES 密钥（交换失败时）。
     */
    public synchronized void clear() {
        // The stored key is left in SharedPreferences. EncryptionInterceptor keeps encrypting with
        // it, and getAesKey reloads it on the next call.
        rsaPublicKey = null;
        aesKey = null;
    }
}
