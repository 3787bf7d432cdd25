/*
 * OkHttp interceptor that turns a request body into a JSON envelope of AES ciphertext and unwraps
 * an encrypted response. intercept takes the stored AES key from KeyManager and the appId. It
 * encrypts only when the app config asks for it and both values are present; otherwise the request
 * goes out untouched. Responses are decrypted in decryptResponseBody, which uses
 * KeyManager.getAesKey, the in-memory key with the stored key as fallback, and which also accepts
 * WebSocket messages. encrypt and decrypt are static and share one IV-prefixed format.
 */
package com.dorsanix.client.component.encrypt;

import android.content.Context;
import android.text.TextUtils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.utils.AppIdManager;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * 请求加密：开启加密且已有 AES 密钥与 appId 时，请求体加密为 {"encryptData": ...}，
 * 请求头带 appId 与 secretType=2；返回头 secretType=2 时解密返回体。
 * 密文 = Base64(16 字节 IV + AES/CBC/PKCS5Padding 密文)。
 */
public class EncryptionInterceptor implements Interceptor {
    /**
     * Compared as its text form "2" against the response's secretType header, so the server must
     * send exactly that string.
     */
    public static final int SECRET_TYPE_AES = 2;
    public static final String HEADER_SECRET_TYPE = "secretType";
    public static final String HEADER_APP_ID = "appId";
    public static final String ENCRYPT_DATA = "encryptData";
    /**
     * Prefix that decryptResponseBody puts on failure text, so callers can tell a failed
     * decryption from real content through isDecryptedException.
     */
    public static final String DECRYPTED_EXCEPTION = "DecryptedException:";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final Context context;

    public EncryptionInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Reads the stored key, not the in-memory one. A key that has been generated but not yet
        // saved to SharedPreferences is therefore never used to encrypt.
        String aesKey = KeyManager.getInstance(context).getAesKeyFromSp();
        String appId = AppIdManager.getInstance().getAppId();
        // A request without a body, such as a GET, is sent as is and its response is not decrypted
        // either.
        if (!DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt || TextUtils.isEmpty(aesKey)
                || TextUtils.isEmpty(appId) || request.body() == null) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        // Copies the body into a buffer to get the plaintext; readUtf8 reads it as UTF-8 text.
        request.body().writeTo(buffer);
        String encryptBody;
        try {
            encryptBody = new JSONObject().put(ENCRYPT_DATA, encrypt(aesKey, buffer.readUtf8())).toString();
        } catch (Exception e) {
            // Wrapped in IOException because intercept can only throw that type, so the call fails
            // instead of going out unencrypted.
            throw new IOException("encrypt request failed", e);
        }
        // post() sets the method to POST and replaces the body with the JSON envelope. Any request
        // that had a body leaves as a JSON POST carrying appId and secretType headers.
        Request encrypted = request.newBuilder()
                .header(HEADER_APP_ID, appId)
                .header(HEADER_SECRET_TYPE, String.valueOf(SECRET_TYPE_AES))
                .post(RequestBody.create(encryptBody, JSON))
                .build();
        Response response = chain.proceed(encrypted);
        String secretType = response.header(HEADER_SECRET_TYPE);
        // Only responses marked with secretType 2 and having a body are decrypted; all others pass
        // through unchanged.
        if (response.body() == null || !String.valueOf(SECRET_TYPE_AES).equals(secretType)) {
            return response;
        }
        // string() consumes the response body, so a fresh ResponseBody is built from the result.
        // When decryption fails, the caller receives the DecryptedException text as the body
        // rather than an exception.
        String body = decryptResponseBody(encrypted, response, response.body().string(), SECRET_TYPE_AES, false);
        return response.newBuilder().body(ResponseBody.create(body, JSON)).build();
    }

    /**
     * 解密返回内容（http 返回体或 websocket 消息）。secretType 不是 2 或内容不含 encryptData 时原样返回；
     * 解密失败时返回以 DECRYPTED_EXCEPTION 开头的文本（见 isDecryptedException）。
     */
    public String decryptResponseBody(Request request, Response response, String body, int secretType, boolean isWebSocket) {
        // Example: secretType 1, or an empty body, returns the input unchanged without parsing it.
        if (secretType != SECRET_TYPE_AES || TextUtils.isEmpty(body)) {
            return body;
        }
        try {
            JSONObject object = new JSONObject(body);
            if (!object.has(ENCRYPT_DATA)) {
                return body;
            }
            // getString reads the ciphertext field, and decrypt expects the Base64
            // IV-plus-ciphertext layout that encrypt produces.
            return decrypt(KeyManager.getInstance(context).getAesKey(), object.getString(ENCRYPT_DATA));
        } catch (Exception e) {
            // Example: a bad padding error over HTTP gives "DecryptedException:http " followed by
            // the exception message, which reads "null" when the exception has no message.
            return DECRYPTED_EXCEPTION + (isWebSocket ? "websocket " : "http ") + e.getMessage();
        }
    }

    public static boolean isDecryptedException(String msg) {
        // null is also treated as a failure, so callers need no separate null check.
        return msg == null || msg.startsWith(DECRYPTED_EXCEPTION);
    }

    public static String encrypt(String aesKey, String plain) throws Exception {
        byte[] iv = new byte[16];
        // A fresh random IV on each call means the same plaintext never yields the same ciphertext
        // twice. decrypt reads the IV back from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is Base64 of the raw key bytes; the 128-bit key from KeyManager decodes to 16
        // bytes, giving AES-128.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(aesKey), "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Example: a 20-byte plaintext pads to 32 bytes of ciphertext, plus the 16-byte IV makes
        // 48 bytes, which Base64 encodes as 64 characters.
        byte[] out = new byte[iv.length + data.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String aesKey, String encrypted) throws Exception {
        byte[] in = Base64.getDecoder().decode(encrypted);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes become the IV and the rest is decrypted. Input shorter than 16 bytes,
        // or the wrong key, throws an exception, which decryptResponseBody turns into failure
        // text.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(aesKey), "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
