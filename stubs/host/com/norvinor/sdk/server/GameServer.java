package com.norvinor.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * STAND-IN for the game's server, which is not part of this project. It answers the SDK's
 * requests (Get.aspx, Post.aspx, Gift/Gift.aspx, MoneyLog.aspx, PayLog.aspx) on localhost from
 * players, gifts and logs held in memory, seeded from stubs/host/seed.json. What a request changes
 * is kept until the server stops. An unknown Token gets Code 110.
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.norvinor.sdk.server.GameServer -Dexec.args=8086
 */
public class GameServer {
    public static final String SEED = "stubs/host/seed.json";
    private static final List<String> PATHS = Arrays.asList("/Get.aspx", "/Post.aspx", "/Gift/Gift.aspx", "/MoneyLog.aspx", "/PayLog.aspx");
    private static final int PAGE_SIZE = 20;
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");

    private final HttpServer server;
    private final JSONObject data;

    private GameServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts on localhost; port 0 takes a free port.
     */
    public static GameServer start(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        final GameServer gameServer = new GameServer(HttpServer.create(new InetSocketAddress("localhost", port), 0), data);
        gameServer.server.createContext("/", gameServer::handle);
        gameServer.server.start();
        return gameServer;
    }

    public String getHomeUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        byte[] body;
        int status = 200;
        try {
            JSONObject reply = answer(exchange.getRequestURI().getPath(), params);
            if (reply == null) {
                status = 404;
                reply = message(404, "Not found");
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        String action = p.get("Action");
        if (path.equals("/Get.aspx") && "PayRatio".equals(action)) {
            return new JSONObject().put("PayRatio", data.getJSONArray("PayRatio"));
        }
        if (!PATHS.contains(path)) {
            return null;
        }
        JSONObject player = "EditSonAccount".equals(action) ? findPlayer("TokenTemp", p.get("TokenTemp")) : findPlayer("UserId", p.get("Token"));
        if (player == null) {
            return message(110, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/Get.aspx":
                return answerGet(action, player, p);
            case "/Post.aspx":
                return answerPost(action, player, p);
            case "/Gift/Gift.aspx":
                return giftList(player, p.get("GameId"));
            case "/MoneyLog.aspx":
                return page(player.getJSONArray("MoneyLog"), p.get("Page"));
            default:
                return page(player.getJSONArray("PayLog"), p.get("Page"));
        }
    }

    private JSONObject answerGet(String action, JSONObject player, Map<String, String> p) throws JSONException {
        switch (String.valueOf(action)) {
            case "UserInfo":
                JSONObject info = message(0, "");
                for (String key : new String[]{"Account", "NickName", "FullName", "IdCard", "PhoneNumber", "Money"}) {
                    info.put(key, player.getString(key));
                }
                return info;
            case "Money":
                return message(0, "").put("Money", player.getString("Money"));
            case "getGiftCode":
                return claimGift(player, p.get("GiftId"));
            default:
                return message(1, "未知操作");
        }
    }

    private JSONObject answerPost(String action, JSONObject player, Map<String, String> p) throws JSONException {
        switch (String.valueOf(action)) {
            case "EditSonAccount":
                JSONObject child = player.getJSONObject("Child");
                if (!child.getString("AccountId").equals(p.get("AccountId")) || isEmpty(p.get("AccountName"))) {
                    return message(1, "小号不存在");
                }
                child.put("AccountName", p.get("AccountName"));
                return message(0, child.getString("AccountId"));
            case "EditNickName":
                return edit(player, "NickName", p.get("NickName"));
            case "EditAccount":
                if (findPlayer("Account", p.get("Account")) != null) {
                    return message(1, "该账号已被使用");
                }
                return edit(player, "Account", p.get("Account"));
            case "RealName":
                if (isEmpty(p.get("FullName")) || p.get("IdCard") == null || !ID_CARD.matcher(p.get("IdCard")).matches()) {
                    return message(1, "姓名或身份证号不正确");
                }
                player.put("FullName", p.get("FullName"));
                return edit(player, "IdCard", p.get("IdCard"));
            case "BindMobile":
                if (p.get("PhoneNumber") == null || !MOBILE.matcher(p.get("PhoneNumber")).matches()) {
                    return message(1, "手机号码格式不正确");
                }
                return edit(player, "PhoneNumber", p.get("PhoneNumber"));
            case "UnBindMobile":
                if (isEmpty(p.get("PhoneNumber")) || !p.get("PhoneNumber").equals(player.getString("PhoneNumber"))) {
                    return message(1, "手机号码与绑定的不一致");
                }
                return edit(player, "PhoneNumber", "");
            case "EditPassword":
                if (!player.getString("Password").equals(p.get("OldPassword"))) {
                    return message(1, "原密码不正确");
                }
                return edit(player, "Password", p.get("NewPassword"));
            default:
                return message(1, "未知操作");
        }
    }

    private JSONObject edit(JSONObject player, String key, String value) throws JSONException {
        if (value == null) {
            return message(1, "参数不能为空");
        }
        player.put(key, value);
        return message(0, "修改成功");
    }

    private JSONObject giftList(JSONObject player, String gameId) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray gifts = data.getJSONArray("Gifts");
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            if (String.valueOf(gift.getInt("GameId")).equals(gameId)) {
                JSONObject row = new JSONObject(gift.toString());
                String code = player.getJSONObject("GiftCodes").optString(gift.getString("GiftId"), null);
                if (code != null) {
                    row.put("GiftCode", code);
                }
                list.put(row);
            }
        }
        return message(0, "").put("Data", list);
    }

    /**
     * A held code is given again; otherwise a new code is made and one fewer is left.
     */
    private JSONObject claimGift(JSONObject player, String giftId) throws JSONException {
        JSONObject codes = player.getJSONObject("GiftCodes");
        JSONArray gifts = data.getJSONArray("Gifts");
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            if (gift.getString("GiftId").equals(giftId)) {
                if (codes.has(giftId)) {
                    return message(0, codes.getString(giftId));
                }
                int surplus = gift.getInt("Surplus");
                if (surplus <= 0) {
                    return message(1, "礼包已领完");
                }
                String code = "GIFT" + giftId + "-" + player.getString("UserId").toUpperCase() + "-" + surplus;
                gift.put("Surplus", surplus - 1);
                codes.put(giftId, code);
                return message(0, code);
            }
        }
        return message(1, "礼包不存在");
    }

    /**
     * RowCount is the number of pages; Page counts from 1.
     */
    private JSONObject page(JSONArray log, String pageText) throws JSONException {
        int page = pageText == null ? 1 : Integer.parseInt(pageText);
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(log.length(), page * PAGE_SIZE); i++) {
            rows.put(log.get(i));
        }
        return new JSONObject().put("RowCount", (log.length() + PAGE_SIZE - 1) / PAGE_SIZE).put("Data", rows);
    }

    private JSONObject findPlayer(String key, String value) throws JSONException {
        JSONArray players = data.getJSONArray("Players");
        for (int i = 0; i < players.length(); i++) {
            if (!isEmpty(value) && value.equals(players.getJSONObject(i).getString(key))) {
                return players.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject message(int code, String message) throws JSONException {
        return new JSONObject().put("Code", code).put("Message", message);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        GameServer gameServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Game server stand-in listening at " + gameServer.getHomeUrl());
    }
}
