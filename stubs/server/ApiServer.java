// Stand-in for the app's account/config/VIP API server: answers the form POSTs the app sends to api/... with {code,msg,obj}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private final HttpServer server;
    private final Map<String, Object> config;
    private final List<Object> products;
    private final Map<String, Map<String, Object>> users = new HashMap<>();

    private ApiServer(HttpServer server, Map<String, Object> config, List<Object> products) {
        this.server = server;
        this.config = config;
        this.products = products;
    }

    @SuppressWarnings("unchecked")
    public static ApiServer start(int port) throws IOException {
        Map<String, Object> config = (Map<String, Object>) readJson(System.getProperty("apiserver.config", "stubs/server/config.json"));
        List<Object> products = (List<Object>) readJson(System.getProperty("apiserver.products", "stubs/server/vip_products.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer apiServer = new ApiServer(http, config, products);
        http.createContext("/", apiServer::handle);
        http.start();
        return apiServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("ApiServer listening on 127.0.0.1:" + apiServer.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        if (!path.startsWith("/api/")) {
            status = 404;
            body = reply(404, "not found", null);
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = reply(405, "method not allowed", null);
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = answer(path.substring("/api/".length()), form);
            if (body == null) {
                status = 404;
                body = reply(404, "not found", null);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String name, Map<String, String> form) {
        String username = form.get("username");
        Map<String, Object> user = username == null ? null : users.get(username);
        switch (name) {
            case "queryConfigByKey":
                return reply(200, "success", config);
            case "queryVipPriceByKey":
                return reply(200, "success", products);
            case "doRegister":
                if (username == null || username.isEmpty() || form.get("pwd") == null) {
                    return reply(0, "参数错误", null);
                }
                if (user != null) {
                    return reply(1, "账号已存在", null);
                }
                user = new LinkedHashMap<>();
                user.put("username", username);
                user.put("nickName", form.get("nickName"));
                user.put("loginType", form.get("loginType"));
                user.put("appid", form.get("appid"));
                user.put("isVip", 0);
                user.put("vipType", null);
                user.put("vipDay", null);
                user.put("vipDeadline", null);
                user.put("orderNo", null);
                user.put("state", "1");
                user.put("createDate", now());
                user.put("updateDate", now());
                user.put("password", form.get("pwd"));
                users.put(username, user);
                return reply(200, "注册成功", user);
            case "dologin":
                if (user == null) {
                    return reply(0, "用户不存在", null);
                }
                return passwordMatches(user, form.get("pwd")) ? reply(200, "登录成功", user) : reply(0, "密码错误", null);
            case "updatePsw":
                if (user == null) {
                    return reply(0, "用户不存在", null);
                }
                if (!passwordMatches(user, form.get("oldPsw")) || form.get("newPsw") == null) {
                    return reply(0, "旧密码错误", null);
                }
                user.put("password", form.get("newPsw"));
                user.put("updateDate", now());
                return reply(200, "修改成功", user);
            case "delAccount":
                if (user == null) {
                    return reply(0, "用户不存在", null);
                }
                if (!passwordMatches(user, form.get("password"))) {
                    return reply(0, "密码错误", null);
                }
                users.remove(username);
                return reply(200, "注销成功", null);
            case "updateVip":
                if (user == null) {
                    return reply(0, "用户不存在", null);
                }
                if (!passwordMatches(user, form.get("psw"))) {
                    return reply(0, "密码错误", null);
                }
                String vipType = form.get("vipType");
                int days = "1".equals(vipType) ? 365 : "2".equals(vipType) ? 30 : 0;
                if (days == 0 && !"0".equals(vipType)) {
                    return reply(0, "会员类型错误", null);
                }
                user.put("isVip", 1);
                user.put("vipType", vipType);
                user.put("orderNo", form.get("orderNo"));
                user.put("vipDay", days == 0 ? "" : String.valueOf(days));
                user.put("vipDeadline", days == 0 ? "" : format(new Date(System.currentTimeMillis() + days * 86400000L)));
                user.put("updateDate", now());
                return reply(200, "开通成功", user);
            default:
                return null;
        }
    }

    private static boolean passwordMatches(Map<String, Object> user, String hash) {
        return hash != null && hash.equals(user.get("password"));
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String reply(int code, String msg, Object obj) {
        StringBuilder sb = new StringBuilder("{\"code\":").append(code).append(",\"msg\":");
        writeJson(sb, msg);
        sb.append(",\"obj\":");
        writeJson(sb, obj);
        return sb.append('}').toString();
    }

    @SuppressWarnings("unchecked")
    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if ("password".equals(e.getKey())) {
                    continue;
                }
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, e.getKey());
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                writeJson(sb, list.get(i));
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    private static Object readJson(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        int[] pos = {0};
        return parseValue(text, pos);
    }

    // Data files hold objects, arrays, strings, numbers (kept as text), true/false/null.
    private static Object parseValue(String s, int[] pos) {
        skipSpace(s, pos);
        char c = s.charAt(pos[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos[0]++;
            skipSpace(s, pos);
            if (s.charAt(pos[0]) == '}') {
                pos[0]++;
                return map;
            }
            while (true) {
                skipSpace(s, pos);
                String key = (String) parseValue(s, pos);
                skipSpace(s, pos);
                expect(s, pos, ':');
                map.put(key, parseValue(s, pos));
                skipSpace(s, pos);
                if (s.charAt(pos[0]++) == '}') {
                    return map;
                }
            }
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos[0]++;
            skipSpace(s, pos);
            if (s.charAt(pos[0]) == ']') {
                pos[0]++;
                return list;
            }
            while (true) {
                list.add(parseValue(s, pos));
                skipSpace(s, pos);
                if (s.charAt(pos[0]++) == ']') {
                    return list;
                }
            }
        } else if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos[0]++;
            while ((c = s.charAt(pos[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(pos[0]++);
                    switch (c) {
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'u':
                            c = (char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16);
                            pos[0] += 4;
                            break;
                        default:
                            break;
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }
        int start = pos[0];
        while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        String word = s.substring(start, pos[0]);
        return "null".equals(word) ? null : "true".equals(word) ? Boolean.TRUE : "false".equals(word) ? Boolean.FALSE : word;
    }

    private static void skipSpace(String s, int[] pos) {
        while (Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static void expect(String s, int[] pos, char c) {
        if (s.charAt(pos[0]++) != c) {
            throw new IllegalArgumentException("expected '" + c + "' at " + (pos[0] - 1));
        }
    }
}
