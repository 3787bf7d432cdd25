/*
 * Exercises the RSA/AES key exchange against the in-process StubServer. exchange replays the setup
 * order: fetch and cache the RSA public key, generate or reuse the AES key, and upload it. The key
 * is kept in shared preferences only when the upload succeeds; otherwise KeyManager is cleared.
 * The first test then turns on request encryption and shows an encrypted login and echo round
 * trip, plus a rejection once the app id changes. The other tests cover a failed upload and how
 * the interceptor treats good, plain and truncated encrypted replies.
 */
package com.dorsanix.client.component.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.http.FutureCallBack;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.AppIdManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Base64;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KeyExchangeTest {
    private StubServer server;
    private KeyManager keyManager;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Context context = DorsanixCloudApplication.getApplicationsContext();
        // KeyManager is a singleton. Both clear calls run so that no key from an earlier test
        // survives into this one.
        keyManager = KeyManager.getInstance(context);
        keyManager.clearAesKey();
        keyManager.clear();
    }

    @After
    public void tearDown() {
        // isRequestNeedEncrypt and the cached app id are shared across tests. Leaving encryption
        // on would encrypt the requests of every later test.
        DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt = false;
        AppIdManager.getInstance().setCacheAppId(null);
    }

    /** The steps WelcomeActivity.initSecretKey takes; true when the upload succeeded. */
    private boolean exchange() throws Exception {
        // rsa.get blocks up to 20 seconds for the async fetch. A failed fetch yields null, which
        // the parse assertion then rejects.
        FutureCallBack rsa = new FutureCallBack();
        keyManager.fetchRsaPublicKeyAsync(rsa);
        assertTrue(keyManager.parseRsaAndCachedPublicKey(rsa.get()));
        String aesKey = keyManager.getAesKeyAndGen();
        // A second call returns the same key, so a key is generated only when none is held and
        // reused after that.
        assertEquals(aesKey, keyManager.getAesKeyAndGen());
        // The upload result alone decides the outcome: on success the key is persisted, on failure
        // clear also drops the cached public key, as failedUploadLeavesNoKey relies on.
        boolean uploaded = keyManager.saveAesSecretKey(false, aesKey);
        if (uploaded) {
            keyManager.saveAesKeyToSp(aesKey);
        } else {
            keyManager.clear();
        }
        return uploaded;
    }

    @Test
    public void keyIsStoredOnlyAfterTheServerAcceptsItAndEncryptedCallsRoundTrip() throws Exception {
        // The upload is tied to the cached app id. With this non-empty id the stub accepts the key
        // and stores it under that id.
        AppIdManager.getInstance().setCacheAppId("880001");
        assertTrue(exchange());
        String aesKey = keyManager.getAesKeyFromSp();
        // 服务端收到的正是这把密钥
        assertEquals("明文", server.backend().decrypt("880001", EncryptionInterceptor.encrypt(aesKey, "明文")));

        // With the flag on, OkHttpUtil sends bodies through the encryption interceptor. Both the
        // login and the echo succeed only if the stub decrypts with the key it stored for this app
        // id.
        DorsanixCloudApplication.getAppConfigDataBean().isRequestNeedEncrypt = true;
        String token = new JSONObject(OkHttpUtil.getInstance().postSync(server.url("user/login"), null,
                "{\"account\":\"13800000001\",\"password\":\"123456\"}")).getJSONObject("serviceResult").getString("token");
        String reply = OkHttpUtil.getInstance().postSync(server.url("demo/echo"), token, "{\"text\":\"加密请求\"}");
        assertEquals("加密请求", new JSONObject(reply).getJSONObject("serviceResult").getString("text"));
        // 请求确实加密：服务端没有这个 appId 的密钥时拒绝
        AppIdManager.getInstance().setCacheAppId("880009");
        // Same token as before, but the new app id has no key on the stub, so the reply is an
        // error rather than the echo.
        reply = OkHttpUtil.getInstance().postSync(server.url("demo/echo"), token, "{\"text\":\"x\"}");
        assertEquals("SERGTW1201100020", new JSONObject(reply).getString("errorCode"));
    }

    @Test
    public void failedUploadLeavesNoKey() throws Exception {
        // An empty app id makes the upload fail. exchange therefore returns false and clears
        // KeyManager instead of saving the key.
        AppIdManager.getInstance().setCacheAppId("");
        assertFalse(exchange());
        assertEquals("", keyManager.getAesKeyFromSp());
        // 公钥已清除，不能再上传
        assertFalse(keyManager.saveAesSecretKey(false, keyManager.getAesKeyAndGen()));
    }

    @Test
    public void replyThatCannotBeDecryptedIsReported() throws Exception {
        // No exchange or server is involved. decryptResponseBody uses the AES key that KeyManager
        // now holds.
        String aesKey = keyManager.getAesKeyAndGen();
        EncryptionInterceptor interceptor = new EncryptionInterceptor(DorsanixCloudApplication.getApplicationsContext());
        String good = "{\"sid\":\"s1\",\"encryptData\":\"" + EncryptionInterceptor.encrypt(aesKey, "{\"opFlag\":true}") + "\"}";
        // With type 2 the encryptData field is decrypted with the AES key. With type 0, checked
        // further down, the body comes back untouched.
        assertEquals("{\"opFlag\":true}", interceptor.decryptResponseBody(null, null, good, 2, true));
        // A successful decryption is not flagged as a decryption failure.
        assertFalse(EncryptionInterceptor.isDecryptedException(interceptor.decryptResponseBody(null, null, good, 2, true)));
        // 非加密类型原样返回
        assertEquals(good, interceptor.decryptResponseBody(null, null, good, 0, true));

        // 截断的密文
        byte[] cut = Arrays.copyOf(Base64.getDecoder().decode(EncryptionInterceptor.encrypt(aesKey, "{}")), 29);
        // Cut to 29 bytes and re-encoded, so the Base64 is valid but the ciphertext is short.
        // decryptResponseBody then returns a value that isDecryptedException flags; it does not
        // throw.
        String bad = "{\"sid\":\"s1\",\"encryptData\":\"" + Base64.getEncoder().encodeToString(cut) + "\"}";
        assertTrue(EncryptionInterceptor.isDecryptedException(interceptor.decryptResponseBody(null, null, bad, 2, true)));
        // A null result also counts as a decryption failure.
        assertTrue(EncryptionInterceptor.isDecryptedException(null));
    }
}
