/*
 * Stand-in for the app's back end, which can't be had: one local HTTP server (127.0.0.1:18765 by default) that
 * answers every address the app calls once the checkin.server setting points there -- the check-in service
 * (/gd/app/checkin/...), the two Wi-Fi sensor services, the MAC binding service, the file store (the heartbeat file
 * and the face-image uploads), the ID-card OCR service and the update check. Its state (workers with their orders,
 * sensors, questions, version, files) is seeded from stubs/server/data.json; every answer is computed from that state
 * and the request, and the requests change it. What it does not really do:
 * - a sensor "senses" a phone when the phone's MAC is the one bound to the worker and the sensor is in the worker's
 *   order (machineIdList); a sensor given "latency" (ms) answers that much later, one given "down" answers 404, as a service that is not there;
 * - the ID-card OCR reads no picture: it finds an ID-card number written as text in the image bytes; a camera image
 *   has none and is answered as not read (empty request_id);
 * - the face-verify request compares no faces: a face picture stored here counts as the worker's checked face.
 * Run alone: java -cp ... backend.BackendServer [port] [data file] (see README). Tests read the state through
 * the state field, or GET /_state.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final int PORT = 18765;
    public static final String DATA = "stubs/server/data.json";
    private static final String P = "/gd/app/checkin/";
    private static final java.nio.charset.Charset LATIN = StandardCharsets.ISO_8859_1, UTF8 = StandardCharsets.UTF_8;

    /** the whole state, seeded from the data file and changed by the requests */
    public final JsonObject state;
    /** the file store: path -> content, served back by GET */
    public final Map<String, byte[]> files = new HashMap<>();
    private final ServerSocket server;

    public BackendServer(int port, String data) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(data)), UTF8)).getAsJsonObject();
        // Each record list starts empty at every start, replacing any list of that name in the
        // data file, so records never carry over between runs.
        for (String k : new String[]{"checkins", "faceRecords", "optRecords", "feedback", "signs", "faceRequests", "uploads"}) {
            state.add(k, new JsonArray());
        }
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("files").entrySet()) {
            files.put(e.getKey(), e.getValue().getAsString().getBytes(UTF8));
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
    }

    public BackendServer start() {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket so = server.accept();
                    Thread t = new Thread(() -> serve(so));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "backend");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new BackendServer(port, args.length > 1 ? args[1] : DATA).start();
        System.out.println("stand-in back end on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** one request: the request line is read leniently, since the JVM's HttpURLConnection sends unencoded queries */
    private void serve(Socket socket) {
        // One request per connection: every answer says Connection: close and the socket is closed
        // here, where HTTP/1.1 keeps a connection open by default.
        try (Socket so = socket) {
            InputStream in = new BufferedInputStream(so.getInputStream());
            String line = readLine(in);
            if (line.isEmpty()) {
                return;
            }
            Map<String, String> head = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                head.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(head.get("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    body.write(in.readNBytes(n));
                }
            } else {
                body.write(in.readNBytes(Integer.parseInt(head.getOrDefault("content-length", "0"))));
            }
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            OutputStream out = so.getOutputStream();
            try {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> parts = new HashMap<>();
                form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null, p);
                String type = String.valueOf(head.get("content-type"));
                if (type.startsWith("multipart/")) {
                    multipart(body.toByteArray(), type, p, parts);
                } else if (type.contains("json") && body.size() > 0) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body.toString(UTF8)).getAsJsonObject().entrySet()) {
                        p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                } else {
                    form(body.toString(LATIN), p);
                }
                String answer;
                // Answers are computed under this server's lock, so requests see and change the
                // state one at a time; the sensor delay below comes after the lock is released, so
                // a slow sensor holds up no other request.
                synchronized (this) {
                    JsonObject a = answer(path, p, parts, "http://" + head.get("host"));
                    answer = a == null ? null : new Gson().toJson(a);
                }
                // The delay applies to any path listed under sensors, so a sensor that is both
                // slow and down gives its 404 late.
                JsonObject sensor = state.getAsJsonObject("sensors").getAsJsonObject(path);
                if (sensor != null && sensor.has("latency")) {
                    java.util.concurrent.locks.LockSupport.parkNanos(sensor.get("latency").getAsLong() * 1000000);
                }
                // Fallbacks in order: a computed answer, then a file stored at the path, then 400
                // for an ID-card request without an image part, else 404, which is what a down
                // sensor gets unless a file is stored at its path.
                if (answer != null) {
                    send(out, 200, "application/json; charset=utf-8", answer.getBytes(UTF8));
                } else if (files.containsKey(path)) {
                    send(out, 200, path.endsWith(".txt") ? "text/plain; charset=utf-8" : "image/jpeg", files.get(path));
                } else if (path.equals("/faceid/v1/ocridcard")) {
                    send(out, 400, "application/json", "{\"error_message\":\"MISSING_ARGUMENTS: image\"}".getBytes(UTF8));
                } else {
                    send(out, 404, "text/plain", ("no " + path).getBytes(UTF8));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(out, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private JsonObject answer(String path, Map<String, String> p, Map<String, byte[]> parts, String host) {
        switch (path) {
            case "/_state":
                return state;
            case P + "faceidDemo/login":
                return login(p.get("worker_no"), p.get("machineid"));
            case "/starweb/openapi/mac":
                String holder = macHolder(p.get("macAddr"), p.get("openid"));
                return holder == null ? result(0, "该mac地址未被其他工号绑定") : result(-1, "该mac地址已被工号" + holder + "绑定");
            case P + "faceidDemo/commitRegisterInfo":
                return register(p);
            case P + "faceidDemo/getVersion":
                if (!"android".equals(p.get("appType"))) {
                    return result(-1, "未知的appType");
                }
                JsonObject v = state.getAsJsonObject("version").deepCopy();
                v.addProperty("downloadHref", host + v.remove("downloadPath").getAsString());
                v.addProperty("error", 0);
                v.addProperty("message", "");
                return v;
            case P + "wifi/getOrderInfo":
                return order(p);
            case "/checkin":
            case "/starweb/openapi/checkin":
                return sensor(path, p);
            case P + "check/lbs":
                return lbs(p);
            case P + "faceidDemo/commitOptRecord":
                return store("optRecords", p, true);
            case P + "faceidDemo/commitFeedback":
                return store("feedback", p, false);
            case P + "faceidDemo/commitFaceRecord":
                return store("faceRecords", p, false);
            case P + "faceidDemo/questionList":
                JsonObject q = result(0, "");
                q.add("questions", state.get("questions"));
                return q;
            case P + "tencentcloud/getSign":
                return sign(p.get("openid"));
            case P + "face/commitFaceVerifyRequest":
                return faceVerify(p, host);
            case "/faceid/v1/ocridcard":
                return parts.containsKey("image") ? ocr(parts.get("image")) : null;
            default:
                return path.startsWith("/files/") && !parts.isEmpty() ? upload(path, p, parts, host) : null;
        }
    }

    // ---- workers

    private JsonObject worker(String field, String value) {
        for (JsonElement e : state.getAsJsonArray("workers")) {
            JsonObject w = e.getAsJsonObject();
            if (value != null && value.equalsIgnoreCase(w.get(field).getAsString())) {
                return w;
            }
        }
        return null;
    }

    private static String s(JsonObject o, String field) {
        return o.get(field).getAsString();
    }

    private static boolean b(JsonObject o, String field) {
        return o.get(field).getAsBoolean();
    }

    private static JsonObject result(int error, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("error", error);
        r.addProperty("message", message);
        return r;
    }

    /** error 0 registered and face checked, 2 registered without face check, 1 not registered, -1 otherwise */
    private JsonObject login(String workerNo, String machineId) {
        JsonObject w = worker("worker_no", workerNo);
        if (w == null) {
            return result(-1, "工号" + workerNo + "不存在");
        }
        JsonObject r;
        if (!b(w, "registered")) {
            r = result(1, "该工号还未注册");
        } else if (!s(w, "machineId").equals(machineId)) {
            r = result(-1, "该工号已在其他手机上注册，如需使用本机请更换手机");
        } else {
            r = result(b(w, "faceChecked") ? 0 : 2, b(w, "faceChecked") ? "登录成功" : "该工号还未核实人脸");
        }
        for (String f : new String[]{"openid", "name", "faceToken", "idcardno", "worker_no", "macAddr", "pictureUrl"}) {
            r.add(f, w.get(f));
        }
        r.add("realName", w.get("name"));
        return r;
    }

    /** the worker number of another worker holding the MAC (any worker when openid is not given), or null */
    private String macHolder(String mac, String openid) {
        JsonObject w = mac == null || mac.trim().isEmpty() ? null : worker("macAddr", mac.trim());
        return w != null && !s(w, "openid").equals(openid) ? s(w, "worker_no") : null;
    }

    private JsonObject register(Map<String, String> p) {
        JsonObject w = worker("openid", p.get("openid"));
        String mac = String.valueOf(p.get("macAddr")).trim().toLowerCase();
        if (w == null) {
            return result(-1, "用户不存在");
        }
        String holder = macHolder(mac, s(w, "openid"));
        if (holder != null || mac.isEmpty()) {
            return result(-1, mac.isEmpty() ? "mac地址为空" : "该mac地址已被工号" + holder + "绑定");
        }
        w.addProperty("registered", true);
        w.addProperty("macAddr", mac);
        w.addProperty("machineId", p.get("machineid"));
        String faceToken = p.get("faceToken");
        if (faceToken != null && !faceToken.isEmpty()) {
            w.addProperty("faceToken", faceToken);
        }
        return result(0, "注册成功");
    }

    /** the worker of a request that must come from the registered phone, or the refusal as a String */
    private Object registeredWorker(Map<String, String> p) {
        JsonObject w = worker("openid", p.get("openid"));
        if (w == null) {
            return "用户不存在";
        }
        if (!b(w, "registered")) {
            return "您还未注册";
        }
        return s(w, "machineId").equals(p.get("machineid")) ? w : "请使用注册时的手机签到";
    }

    private JsonObject order(Map<String, String> p) {
        Object w = registeredWorker(p);
        if (w instanceof String) {
            return result(-1, (String) w);
        }
        JsonObject r = ((JsonObject) w).getAsJsonObject("order").deepCopy();
        r.addProperty("error", 0);
        r.addProperty("message", "");
        r.addProperty("timestamp", System.currentTimeMillis());
        return r;
    }

    // ---- check-ins

    private JsonObject sensor(String path, Map<String, String> p) {
        JsonObject sensor = state.getAsJsonObject("sensors").getAsJsonObject(path);
        JsonObject w = worker("openid", p.get("openid"));
        if (sensor.has("down")) {
            return null;
        }
        if (w == null || !b(w, "registered")) {
            return result(-1, w == null ? "用户不存在" : "您还未注册");
        }
        JsonObject o = w.getAsJsonObject("order");
        if (!"wifi".equals(s(o, "checkinType"))) {
            return result(-1, "您的签到方式不是感应签到");
        }
        if (!o.getAsJsonArray("machineIdList").contains(sensor.get("id")) || !s(w, "macAddr").equalsIgnoreCase(p.get("macAddr"))) {
            return result(1, s(o, "noRecordTooltip"));
        }
        return checkin(w, s(sensor, "address"), path, p);
    }

    private JsonObject lbs(Map<String, String> p) {
        Object w = registeredWorker(p);
        if (w instanceof String) {
            return result(-1, (String) w);
        }
        if (!"lbs".equals(s(((JsonObject) w).getAsJsonObject("order"), "checkinType"))) {
            return result(-1, "您的签到方式不是地图签到");
        }
        String address = p.get("formatted_address");
        return checkin((JsonObject) w, address == null || address.equals("null") ? "" : address, "lbs", p);
    }

    /** records a check-in: 1 in, 2 out, 3 late, 4 early, from the order's times and the clock */
    private JsonObject checkin(JsonObject w, String address, String source, Map<String, String> p) {
        JsonObject o = w.getAsJsonObject("order");
        Date now = new Date();
        String time = new SimpleDateFormat("HH:mm").format(now);
        // Times are compared as HH:mm strings, which order correctly when zero-padded: a CO order
        // with eTime 18:00 gives 4 (early) at 17:45 and 2 at 18:00; otherwise stime 09:00 gives 1
        // at 08:59 and 3 at 09:01.
        int res = s(o, "type").equals("CO") ? (time.compareTo(s(o, "eTime")) >= 0 ? 2 : 4)
                : (time.compareTo(s(o, "stime")) <= 0 ? 1 : 3);
        JsonObject r = result(0, "打卡成功");
        r.addProperty("uuid", UUID.randomUUID().toString());
        r.addProperty("type", s(o, "type"));
        r.addProperty("checkin_result", res);
        r.addProperty("checkin_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        r.addProperty("address", address);
        r.addProperty("state", new String[]{"", "正常签到", "正常签退", "迟到", "早退"}[res]);
        JsonObject record = r.deepCopy();
        record.addProperty("worker_no", s(w, "worker_no"));
        record.addProperty("source", source);
        record.add("request", new Gson().toJsonTree(p));
        state.getAsJsonArray("checkins").add(record);
        return r;
    }

    // ---- records, face and files

    private JsonObject store(String list, Map<String, String> p, boolean anyone) {
        if (!anyone && worker("openid", p.get("openid")) == null) {
            return result(-1, "用户不存在");
        }
        state.getAsJsonArray(list).add(new Gson().toJsonTree(p));
        return result(0, "提交成功");
    }

    private JsonObject sign(String openid) {
        JsonObject w = worker("openid", openid);
        if (w == null) {
            return result(-1, "用户不存在");
        }
        JsonObject r = result(0, "");
        r.addProperty("sign", UUID.randomUUID().toString().replace("-", ""));
        r.addProperty("userno", s(w, "worker_no"));
        JsonObject issued = r.deepCopy();
        issued.addProperty("openid", openid);
        state.getAsJsonArray("signs").add(issued);
        return r;
    }

    /** stores the uploaded file at the request path when the request carries an issued sign */
    private JsonObject upload(String path, Map<String, String> p, Map<String, byte[]> parts, String host) {
        JsonObject r = new JsonObject();
        boolean signed = false;
        for (JsonElement e : state.getAsJsonArray("signs")) {
            // A sign counts if it matches any sign issued so far by sign(); issued signs are never
            // removed.
            signed |= s(e.getAsJsonObject(), "sign").equals(p.get("sign"));
        }
        if (!signed) {
            r.addProperty("code", -1);
            r.addProperty("message", "签名无效");
            return r;
        }
        // The stored content is one file part, the only one when a single file is sent, and it
        // replaces any file already at this path.
        files.put(path, parts.values().iterator().next());
        state.getAsJsonArray("uploads").add(path);
        JsonObject data = new JsonObject();
        data.addProperty("source_url", host + path);
        r.addProperty("code", 0);
        r.addProperty("message", "SUCCESS");
        r.add("data", data);
        return r;
    }

    private JsonObject faceVerify(Map<String, String> p, String host) {
        JsonObject w = worker("openid", p.get("openid"));
        String url = String.valueOf(p.get("picture_url"));
        if (w == null) {
            return result(-1, "用户不存在");
        }
        if (!url.startsWith(host) || !files.containsKey(url.substring(host.length()))) {
            return result(-1, "人脸图片不存在");
        }
        w.addProperty("pictureUrl", url);
        w.addProperty("faceChecked", true);
        state.getAsJsonArray("faceRequests").add(new Gson().toJsonTree(p));
        JsonObject r = result(0, "");
        r.add("waitingTime", state.get("faceWaitingTime"));
        return r;
    }

    /** finds an ID-card number written as text in the image bytes; none gives an empty request_id */
    private JsonObject ocr(byte[] image) {
        Matcher m = Pattern.compile("\\d{17}[\\dXx]").matcher(new String(image, LATIN));
        JsonObject r = new JsonObject();
        r.addProperty("request_id", m.find() ? UUID.randomUUID().toString() : "");
        if (!r.get("request_id").getAsString().isEmpty()) {
            JsonObject w = worker("idcardno", m.group());
            r.addProperty("id_card_number", m.group());
            r.addProperty("name", w == null ? "" : s(w, "name"));
            r.addProperty("side", "front");
        }
        return r;
    }

    // ---- HTTP

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    /** raw request text is read byte by byte (ISO-8859-1); the app's text is UTF-8, encoded or not */
    private static String decode(String s) {
        // The raw bytes were read as ISO-8859-1, one char per byte, so reading them again as UTF-8
        // restores unencoded UTF-8 text; percent escapes are ASCII and pass through this step
        // unchanged before URLDecoder handles them.
        String utf8 = new String(s.getBytes(LATIN), UTF8);
        try {
            return URLDecoder.decode(utf8, "UTF-8");
        } catch (Exception e) {
            return utf8;
        }
    }

    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> parts) {
        // Splitting on the dash-prefixed boundary also yields the preamble and the closing piece;
        // these have no blank line ending headers, so the name check skips them.
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, LATIN).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (name.find()) {
                byte[] value = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(LATIN);
                if (part.substring(0, h).contains("filename=")) {
                    parts.put(name.group(1), value);
                } else {
                    p.put(name.group(1), new String(value, UTF8));
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            b.append((char) c);
        }
        return b.toString().trim();
    }

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        // The reason text is OK for 200 and Error for every other code.
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(LATIN));
        out.write(body);
        out.flush();
    }
}
