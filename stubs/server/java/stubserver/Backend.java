// Stand-in for the app's backend server, which cannot be had here (stubs/server; see README "Stub server").
package stubserver;

import com.dorsanix.client.component.activity.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stub backend's API: data from the files under stubs/server/data, state kept in memory.
 * Every API is a handler registered by its path; {@link #handle} runs one by path with its JSON
 * body and token, so the HTTP dispatcher and a websocket gateway can share them.
 * Replies: {"opFlag": true, "serviceResult": ...} or {"opFlag": false, "errorCode", "errorMsg"}.
 */
public class Backend {
    public static final String TOKEN_EXPIRED = "SERGTW1201100003";
    public static final String NO_SECRET_KEY = "SERGTW1201100020";

    /** One API: the request's JSON (its "demand" when sent through the gateway form) and the call. */
    public interface Api {
        Object call(JsonElement body, Call call) throws Exception;
    }

    /** What a handler knows of the caller. */
    public static class Call {
        public Session session;
        public String appId;
        public String ip;
    }

    public static class Session {
        public String token;
        public JsonObject user;
        public String orgId;
        public long expiresAt;
    }

    private static class Route {
        final boolean needToken;
        final Api api;

        Route(boolean needToken, Api api) {
            this.needToken = needToken;
            this.api = api;
        }
    }

    private final Gson gson = new Gson();
    private final File dataDir;
    private final String baseUrl;
    private final JsonObject settings;
    private final JsonArray users;
    private final JsonObject orgs;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> workerIds = new ConcurrentHashMap<>();
    private final Map<String, String> aesKeys = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> logs = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> packageReports = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> devices = new ConcurrentHashMap<>();
    /** zip file name -> bytes, built from the H5 folders */
    final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private final JsonArray webApps = new JsonArray();
    private final KeyPair rsa;

    public Backend(File dataDir, String baseUrl) throws Exception {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
        settings = read("server.json").getAsJsonObject();
        users = read("users.json").getAsJsonArray();
        orgs = read("orgs.json").getAsJsonObject();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        rsa = generator.generateKeyPair();
        buildZips();
        registerRoutes();
    }

    private JsonElement read(String name) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    File h5File(String path) {
        return new File(new File(dataDir, "h5"), path);
    }

    File apkFile(String name) {
        return new File(new File(dataDir, "apk"), name);
    }

    // ---- replies

    public static JsonObject ok(JsonElement serviceResult) {
        JsonObject reply = new JsonObject();
        reply.addProperty("opFlag", true);
        reply.add("serviceResult", serviceResult == null ? JsonNull.INSTANCE : serviceResult);
        return reply;
    }

    public static JsonObject fail(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("opFlag", false);
        reply.addProperty("errorCode", code);
        reply.addProperty("errorMsg", msg);
        return reply;
    }

    /**
     * Runs the API at path. A path that needs sign-in answers the expired code for an unknown or
     * expired token.
     */
    public JsonObject handle(String path, JsonElement body, String token, Call call) {
        Route route = routes.get(path);
        if (route == null) {
            return fail("SERGTW1201100404", "接口不存在:" + path);
        }
        if (route.needToken) {
            Session session = token == null ? null : sessions.get(token);
            if (session == null || session.expiresAt < System.currentTimeMillis()) {
                return fail(TOKEN_EXPIRED, "登录已过期,请重新登录");
            }
            call.session = session;
        }
        if (body != null && body.isJsonObject() && body.getAsJsonObject().has("demand")) {
            body = body.getAsJsonObject().get("demand");
        }
        try {
            Object result = route.api.call(body == null ? new JsonObject() : body, call);
            if (result instanceof JsonObject && ((JsonObject) result).has("opFlag")) {
                return (JsonObject) result;
            }
            return ok(result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
        } catch (Exception e) {
            return fail("SERGTW1201100500", "服务异常:" + e.getMessage());
        }
    }

    private void route(String path, boolean needToken, Api api) {
        routes.put(path, new Route(needToken, api));
    }

    // ---- tokens

    public String issueToken(JsonObject user, String orgId) {
        Session session = new Session();
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.user = user;
        session.orgId = orgId;
        session.expiresAt = System.currentTimeMillis() + settings.get("tokenTtlHours").getAsLong() * 3600_000L;
        sessions.put(session.token, session);
        return session.token;
    }

    /** Whether token belongs to a session that has not expired. */
    public boolean isSignedIn(String token) {
        Session session = token == null ? null : sessions.get(token);
        return session != null && session.expiresAt >= System.currentTimeMillis();
    }

    /** Ends a token's validity now (as when its time runs out). */
    public void expire(String token) {
        Session session = sessions.get(token);
        if (session != null) {
            session.expiresAt = 0;
        }
    }

    // ---- encryption: RSA key pair of the server, AES key per appId

    public String publicKey() {
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    public boolean hasAesKey(String appId) {
        return appId != null && aesKeys.containsKey(appId);
    }

    /** AES/CBC/PKCS5Padding with the appId's key; text = Base64(16-byte IV + cipher text). */
    public String encrypt(String appId, String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(appId), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + data.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(data, 0, out, 16, data.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public String decrypt(String appId, String text) throws Exception {
        byte[] in = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(appId), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private SecretKeySpec aesKey(String appId) {
        return new SecretKeySpec(Base64.getDecoder().decode(aesKeys.get(appId)), "AES");
    }

    // ---- logs

    private Object saveLog(String type, JsonElement body) {
        JsonObject row = body.isJsonObject() ? body.getAsJsonObject().deepCopy() : new JsonObject();
        row.addProperty("receivedAt", System.currentTimeMillis());
        logs.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(row);
        return JsonNull.INSTANCE;
    }

    /** The rows of one log kind: app, h5 or jsProtocol. */
    public List<JsonObject> logs(String type) {
        return new ArrayList<>(logs.getOrDefault(type, new ArrayList<>()));
    }

    // ---- H5 packages

    private void buildZips() throws Exception {
        for (JsonElement element : read("webapps.json").getAsJsonArray()) {
            JsonObject app = element.getAsJsonObject().deepCopy();
            String pkg = app.get("app_package_name").getAsString();
            String name = pkg + "-" + app.get("version").getAsString() + ".zip";
            // a package the app bundles (its assets zip/<package>/<version>.zip) is served as those same bytes
            File bundled = new File("src/main/assets/zip/" + pkg + "/" + app.get("version").getAsString() + ".zip");
            byte[] zip = bundled.isFile() ? Files.readAllBytes(bundled.toPath()) : zip(new File(new File(dataDir, "h5"), pkg));
            zips.put(name, zip);
            app.addProperty("zip_path", baseUrl + "download/zip/" + name);
            app.addProperty("file_hash_code", md5(zip));
            app.addProperty("webapp_url", baseUrl + "h5/" + pkg + "/index.html");
            webApps.add(app);
        }
    }

    private static byte[] zip(File folder) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            File[] files = folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private JsonObject user(String account) {
        for (JsonElement u : users) {
            if (u.getAsJsonObject().get("account").getAsString().equals(account)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray orgsOf(JsonObject user, String listName) {
        JsonArray result = new JsonArray();
        for (JsonElement org : orgs.getAsJsonArray(listName)) {
            String id = org.getAsJsonObject().get("orgId").getAsString();
            for (JsonElement own : user.getAsJsonArray("orgIds")) {
                if (own.getAsString().equals(id)) {
                    result.add(org);
                }
            }
        }
        return result;
    }

    private String orgName(String orgId) {
        for (JsonElement org : orgs.getAsJsonArray("organizations")) {
            if (org.getAsJsonObject().get("orgId").getAsString().equals(orgId)) {
                return org.getAsJsonObject().get("orgName").getAsString();
            }
        }
        return "";
    }

    private static String str(JsonElement body, String key) {
        JsonObject object = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    // ---- the APIs

    private void registerRoutes() {
        route("user/login", false, (body, call) -> {
            JsonObject user = user(str(body, "account"));
            if (user == null || !user.get("password").getAsString().equals(str(body, "password"))) {
                return fail("SERUSR1201100001", "账号或密码错误");
            }
            String orgId = user.getAsJsonArray("orgIds").get(0).getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("token", issueToken(user, orgId));
            result.addProperty("userId", user.get("userId").getAsString());
            result.addProperty("caId", user.get("caId").getAsString());
            result.addProperty("name", user.get("name").getAsString());
            result.addProperty("dataOwnerOrgId", orgId);
            result.addProperty("tencentImEnable", user.get("tencentImEnable").getAsBoolean());
            result.add("imLoginInfo", user.get("imLoginInfo"));
            result.add("doctorOrganizes", orgsOf(user, "doctorOrganizations"));
            return result;
        });
        route("im/getLoginInfo", true, (body, call) -> call.session.user.get("imLoginInfo"));
        route("workerId/assign", false, (body, call) -> workerId(str(body, "name")));
        route("workerId/assignNew", false, (body, call) -> workerId(str(body, "footprint")));
        route("key/getRsaPublicKey", false, (body, call) -> {
            JsonObject result = new JsonObject();
            result.addProperty("publicKey", publicKey());
            return result;
        });
        route("key/saveAesSecretKey", false, (body, call) -> {
            String appId = str(body, "appId");
            if (appId.isEmpty()) {
                return fail("SERKEY1201100001", "appId为空");
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            byte[] key = cipher.doFinal(Base64.getDecoder().decode(str(body, "secretKey")));
            if (key.length != 16 && key.length != 32) {
                return fail("SERKEY1201100002", "密钥长度错误");
            }
            aesKeys.put(appId, Base64.getEncoder().encodeToString(key));
            return JsonNull.INSTANCE;
        });
        route("client/queryAppClientInfo", false, (body, call) -> settings.get("clientInfo"));
        route("client/checkUpdate", false, (body, call) -> {
            JsonArray versions = read("versions.json").getAsJsonArray();
            JsonObject latest = null;
            for (JsonElement v : versions) {
                if (latest == null || v.getAsJsonObject().get("current_inner_version").getAsInt() > latest.get("current_inner_version").getAsInt()) {
                    latest = v.getAsJsonObject();
                }
            }
            JsonObject result = latest.deepCopy();
            String apk = result.remove("apk").getAsString();
            result.addProperty("download_url", baseUrl + "download/apk/" + apk);
            result.addProperty("file_hash_code", md5(Files.readAllBytes(apkFile(apk).toPath())));
            return result;
        });
        route("client/updatePackageInfo", true, (body, call) -> {
            String client = call.appId != null ? call.appId : call.session.user.get("userId").getAsString();
            JsonArray reports = packageReports.computeIfAbsent(client, k -> new JsonArray());
            JsonElement list = body.isJsonPrimitive() ? JsonParser.parseString(body.getAsString()) : body;
            synchronized (reports) {
                if (list.isJsonArray()) {
                    reports.addAll(list.getAsJsonArray());
                } else {
                    reports.add(list);
                }
            }
            return JsonNull.INSTANCE;
        });
        route("client/queryZipSetting", true, (body, call) -> {
            JsonObject result = new JsonObject();
            result.add("webApps", webApps);
            return result;
        });
        route("toolbar/query", true, (body, call) -> read("toolbar.json"));
        route("org/getOrganizationList", true, (body, call) -> {
            JsonObject user = call.session.user;
            JsonObject result = new JsonObject();
            result.addProperty("id", user.get("caId").getAsString());
            result.addProperty("caid", user.get("caId").getAsString());
            result.addProperty("name", orgName(call.session.orgId));
            result.addProperty("portrait", user.get("portrait").getAsString());
            result.add("dataOwnerOrgList", orgsOf(user, "organizations"));
            return result;
        });
        route("org/queryDoctorOrganize", true, (body, call) -> {
            JsonObject result = new JsonObject();
            result.add("data", orgsOf(call.session.user, "doctorOrganizations"));
            return result;
        });
        route("org/refreshToken", true, (body, call) -> {
            String orgId = str(body, "orgId");
            JsonArray own = call.session.user.getAsJsonArray("orgIds");
            if (orgId.isEmpty()) {
                // 未指定机构时切换到下一个机构
                int i = 0;
                while (i < own.size() && !own.get(i).getAsString().equals(call.session.orgId)) {
                    i++;
                }
                orgId = own.get((i + 1) % own.size()).getAsString();
            } else if (!own.contains(new com.google.gson.JsonPrimitive(orgId))) {
                return fail("SERORG1201100001", "无此机构权限");
            }
            return new com.google.gson.JsonPrimitive(issueToken(call.session.user, orgId));
        });
        route("device/saveClientDevices", true, (body, call) -> {
            devices.put(call.session.user.get("userId").getAsString(), body);
            return JsonNull.INSTANCE;
        });
        route("device/reportSn", true, (body, call) -> {
            devices.put("sn:" + call.session.user.get("userId").getAsString(), body);
            return JsonNull.INSTANCE;
        });
        route("link/getAcceleratedLink", true, (body, call) -> settings.get("acceleratedLinks"));
        route("net/getNetIp", false, (body, call) -> {
            JsonObject result = new JsonObject();
            result.addProperty("ip", call.ip);
            return result;
        });
        route("log/sendAppErrorLog", false, (body, call) -> saveLog("app", body));
        route("log/saveJsProtocolExecuteResult", false, (body, call) -> saveLog("jsProtocol", body));
        // H5 页面经 getAppProxyData 上报的错误日志
        route(MainActivity.LOG_SEND_H_5_ERROR_LOG, false, (body, call) -> saveLog("h5", body));
        // demo API of the H5 packages (through getAppProxyData)
        route("demo/getNoticeList", true, (body, call) -> {
            JsonObject result = new JsonObject();
            result.add("data", read("notices.json"));
            return result;
        });
        route("demo/echo", true, (body, call) -> {
            JsonObject result = new JsonObject();
            result.addProperty("text", str(body, "text"));
            result.addProperty("user", call.session.user.get("name").getAsString());
            return result;
        });
    }

    private synchronized JsonElement workerId(String footprint) {
        if (footprint.isEmpty()) {
            return fail("SERWID1201100001", "设备标识为空");
        }
        Integer id = workerIds.get(footprint);
        if (id == null) {
            id = workerIds.size() + 1;
            workerIds.put(footprint, id);
        }
        JsonObject result = new JsonObject();
        result.addProperty("data", String.valueOf(id));
        return result;
    }
}
