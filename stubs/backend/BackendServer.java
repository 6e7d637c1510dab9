package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 代替本应用后台服务器的小型 HTTP 服务（127.0.0.1，空闲端口）：版本列表 SvrInstall.clients、
 * 车辆绑定 SvrDriverCarBinding.searchBindingList/append、配送单状态 SvrArrangeCar.download、
 * 采集服务 app/pushData、文件下载与文件上传。应答格式即应用解析的格式，内容来自运行放入的数据。
 * 按路径结尾匹配，所以各服务器地址（Url 中的设置）都可指向 start() 给出的地址。
 */
public class BackendServer {
    public static final String DRIVER_CLIENT = "4pl-android-driver";
    private static BackendServer shared;

    private HttpServer server;
    private String baseUrl;
    private final Map<String, List<String>> clients = new LinkedHashMap<>();   // 客户端名 -> 版本行
    private final Map<String, List<String>> bindings = new HashMap<>();        // sid -> 绑定车辆
    private final Map<String, String> currentCars = new HashMap<>();           // sid -> 默认车辆
    private final Map<String, int[]> orders = new HashMap<>();                 // 配送单号 -> {配送状态, 排车状态}
    private final List<String[]> pushes = new ArrayList<>();                   // {uuid, plateNumber, phone}
    private final Map<String, byte[]> files = new HashMap<>();                 // 路径(不带开头的 /) -> 内容
    private final List<Upload> uploads = new ArrayList<>();
    private boolean down;                                                      // 不可达：连接不应答即关

    /** 一次上传：路径、文件名、文件字节数、其它表单字段 */
    public static class Upload {
        public String path;
        public String fileName;
        public int size;
        public final Map<String, String> fields = new HashMap<>();
    }

    /** 本 JVM 共用的一个已启动的服务 */
    public static synchronized BackendServer get() {
        if (shared == null) {
            shared = new BackendServer();
            shared.start();
        }
        return shared;
    }

    /** 启动，返回 http://127.0.0.1:端口/ */
    public synchronized String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** 清空所有数据 */
    public synchronized void clear() {
        clients.clear();
        bindings.clear();
        currentCars.clear();
        orders.clear();
        pushes.clear();
        files.clear();
        uploads.clear();
        down = false;
    }

    /** 不可达时每个请求都以网络错误结束（连接被关，没有应答） */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** 本应用（4pl-android-driver）的版本行：更新说明、APK 地址、版本号（均不含英文逗号和引号） */
    public void setClient(String msg, String apkUrl, String version) {
        setClient(DRIVER_CLIENT, msg, apkUrl, version);
    }

    public synchronized void setClient(String client, String msg, String apkUrl, String version) {
        setClientRow(client, client, "android", "", msg, "", apkUrl, version);
    }

    /** 版本列表里的一行，原样给出（可以短于完整的七项） */
    public synchronized void setClientRow(String client, String... row) {
        clients.put(client, Arrays.asList(row));
    }

    public synchronized void setBindings(String sid, String current, String... cars) {
        bindings.put(sid, new ArrayList<>(Arrays.asList(cars)));
        currentCars.put(sid, current);
    }

    public synchronized String getCurrentCar(String sid) {
        return currentCars.get(sid);
    }

    public synchronized void setOrderState(String order, int delivery, int arrangeCar) {
        orders.put(order, new int[]{delivery, arrangeCar});
    }

    /** 收到的采集推送，每条 {uuid, plateNumber, phone} */
    public synchronized List<String[]> getPushes() {
        return new ArrayList<>(pushes);
    }

    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path.startsWith("/") ? path.substring(1) : path, bytes);
    }

    public synchronized List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        byte[] in = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
        String dataIn = form ? parseForm(new String(in, StandardCharsets.UTF_8)).get("dataIn") : null;
        String sid = query.get("sid");
        if (down) {
            ex.close();
        } else if (path.endsWith("SvrInstall.clients")) {
            reply(ex, 200, "{\"body\":" + JSON.toJSONString(new ArrayList<>(clients.values())) + "}");
        } else if (path.endsWith("SvrDriverCarBinding.searchBindingList")) {
            List<String> cars = bindings.get(sid);
            if (cars == null) {
                reply(ex, 200, "{\"message\":\"请重新登录\"}");   // 不认识的 sid：会话已失效
                return;
            }
            if (cars.isEmpty()) {
                reply(ex, 200, "{\"message\":\"没有查询到绑定的车辆\"}");
                return;
            }
            List<List<Object>> rows = new ArrayList<>();
            rows.add(Arrays.<Object>asList("car_num_", "current_binding_"));
            for (String car : cars) {
                rows.add(Arrays.<Object>asList(car, car.equals(currentCars.get(sid)) ? true : null));
            }
            // state 须为一位数：应用从第 19 个字符起截取 body
            reply(ex, 200, "{\"state\":1,\"body\":" + JSON.toJSONString(rows) + "}");
        } else if (path.endsWith("SvrDriverCarBinding.append")) {
            String car = JSON.parseObject(dataIn).getJSONObject("head").getString("plate_number_");
            List<String> cars = bindings.get(sid);
            if (cars == null || !cars.contains(car)) {
                reply(ex, 200, "{\"message\":\"该车辆未绑定到当前账号\"}");
                return;
            }
            currentCars.put(sid, car);
            reply(ex, 200, "{\"state\":1,\"body\":[]}");
        } else if (path.endsWith("SvrArrangeCar.download")) {
            String order = JSON.parseObject(dataIn).getJSONObject("head").getString("tb_no_");
            int[] s = orders.get(order);
            if (s == null) {
                reply(ex, 200, "{\"state\":0,\"message\":\"未找到该配送单\"}");
                return;
            }
            List<List<Object>> rows = new ArrayList<>();
            rows.add(Arrays.<Object>asList("tb_no_", "delivery_status_", "arrange_car_status_"));
            rows.add(Arrays.<Object>asList(order, s[0], s[1]));
            reply(ex, 200, "{\"state\":1,\"body\":" + JSON.toJSONString(rows) + "}");
        } else if (path.endsWith("app/pushData")) {
            pushes.add(new String[]{query.get("uuid"), query.get("plateNumber"), query.get("phone")});
            reply(ex, 200, "{\"state\":1}");
        } else if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("multipart/")) {
            uploads.add(parseMultipart(path, type, in));
            reply(ex, 200, "{\"state\":1}");
        } else {
            byte[] bytes = "GET".equals(ex.getRequestMethod()) ? files.get(path.substring(1)) : null;
            if (bytes == null) {
                reply(ex, 404, "{\"message\":\"not found\"}");
                return;
            }
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    // 拆 multipart：带 filename 的部分记文件名与字节数，其余记为字段
    private static Upload parseMultipart(String path, String type, byte[] in) {
        Upload up = new Upload();
        up.path = path.substring(1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4, part.length() - 2);   // 去掉结尾的 \r\n
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                up.fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                up.size = content.length();
            } else if (name != null) {
                up.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return up;
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int len;
        while ((len = is.read(b)) != -1) {
            bos.write(b, 0, len);
        }
        return bos.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
