// Stands in for the shop's back-office server (the wwj, tp5 and kwy APIs the app calls); it is not that server's code.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * An in-memory back office for tests: loads stubs/server/seed.json, answers the app's requests and
 * keeps what they change. The routing table is in the constructor; a form route checks the sign.
 */
public class BackOfficeServer {
    private static final String SEED = "stubs/server/seed.json";
    private static final String WWJ = "/Wxa/inventoryWxa/";
    private static final String TP5 = "/api/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject state;
    private final Map<String, Route> routes = new HashMap<>();

    private interface Handler {
        JsonObject handle(Request req);
    }

    private static class Route {
        final boolean signed;
        final Handler handler;

        Route(boolean signed, Handler handler) {
            this.signed = signed;
            this.handler = handler;
        }
    }

    /**
     * A request's fields: form fields, or the JSON body's members.
     */
    private static class Request {
        final Map<String, String> form = new HashMap<>();
        JsonObject json = new JsonObject();

        String get(String key) {
            if (form.containsKey(key)) return form.get(key);
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    /**
     * A refusal: errcode 1 with this message.
     */
    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private BackOfficeServer(HttpServer server) throws IOException {
        this.server = server;
        String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
        state = JsonParser.parseString(seed).getAsJsonObject();
        for (JsonElement e : state.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("supplier_name", supplierName(str(p, "supplier_id")));
        }

        plain("/FastApi/healthCheck", req -> ok());
        plain("/api/CashApi/healthCheck", req -> ok());
        plain("/v2/Client/Pos/healthCheck", req -> ok());
        plain("/v2/Client/Pos/spareDomainNameList", this::spareDomainNameList);

        form(WWJ + "staffLogin", this::staffLogin);
        form(WWJ + "selectSupplier", req -> with(ok(), "supplier", state.get("suppliers").deepCopy()));
        form(WWJ + "categoryList", req -> with(ok(), "list", state.get("categories").deepCopy()));
        form(WWJ + "getProductVersion", req -> with(ok(), "version", new JsonPrimitive(version())));
        form(WWJ + "searchProduct", this::searchProduct);
        form(WWJ + "getMultiBarCodeProductRelationList", this::multiBarcodeList);
        form(WWJ + "productCreate", this::productCreate);

        form(TP5 + "CashApi/getPromotePriceList", this::promotePriceList);
        plain(TP5 + "ShopConfig/shopConfigList", this::shopConfigList);
        plain(TP5 + "Staff/setGetPermissionConfig", this::permissionConfig);
        form(TP5 + "ProductV2/getVersionDiffPro", this::versionDiffPro);
        form(TP5 + "Product/conversionSaveV2", this::conversionSave);
        plain(TP5 + "HeadQuarter/getshopListByCompanyid", this::shopList);
        plain(TP5 + "Product/getProStock", this::proStock);
        plain(TP5 + "goodsFlow/addPrePurchaseOrderMobile", req -> addGoodsFlowOrder(req, "prepurchase_orders", "要货单", "shop_id"));
        plain(TP5 + "goodsFlow/addTransferGoodsOrderMobile", req -> addGoodsFlowOrder(req, "transfer_orders", "配货单", "to_shop_id"));
        plain(TP5 + "goodsFlow/getPrepurchaseOrderList", req -> goodsFlowList("prepurchase_orders"));
        plain(TP5 + "goodsFlow/getTransferGoodsOrderList", req -> goodsFlowList("transfer_orders"));
        plain(TP5 + "goodsFlow/getPrepurchaseOrderDetail", req -> goodsFlowDetail(req, "prepurchase_orders"));
        plain(TP5 + "goodsFlow/getTransferGoodsOrderDetail", req -> goodsFlowDetail(req, "transfer_orders"));
        plain(TP5 + "goodsFlow/prepurchaseOrderAudit", req -> goodsFlowAudit(req, "prepurchase_orders"));
        plain(TP5 + "goodsFlow/transferGoodsOrderAudit", req -> goodsFlowAudit(req, "transfer_orders"));
        plain(TP5 + "goodsFlow/updateTransferGoodsOrderDetail", this::updateTransferOrder);

        server.createContext("/", this::serve);
    }

    private void form(String path, Handler handler) {
        routes.put(path, new Route(true, handler));
    }

    private void plain(String path, Handler handler) {
        routes.put(path, new Route(false, handler));
    }

    public static BackOfficeServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            BackOfficeServer backOffice = new BackOfficeServer(server);
            server.start();
            return backOffice;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A copy of everything the server holds now (the seed's layout plus changes, conversions and
     * sessions).
     */
    public synchronized JsonObject state() {
        return state.deepCopy();
    }

    public static void main(String[] args) {
        BackOfficeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            Route route = routes.get(ex.getRequestURI().getPath());
            if (route == null) {
                status = 404;
                reply = refusal("no such endpoint");
            } else if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                reply = refusal("POST only");
            } else {
                Request req = read(ex);
                synchronized (this) {
                    try {
                        if (route.signed && !sign(req.form).equals(req.form.get("sign"))) {
                            throw new Refusal("签名错误");
                        }
                        reply = route.handler.handle(req);
                    } catch (Refusal r) {
                        reply = refusal(r.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = refusal(e.toString());
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Request req = new Request();
        if (type != null && type.contains("json")) {
            if (!body.trim().isEmpty()) req.json = JsonParser.parseString(body).getAsJsonObject();
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                req.form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return req;
    }

    /**
     * MD5 of "k1=v1&k2=v2..." over every field but sign, keys in order.
     */
    private static String sign(Map<String, String> form) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(text.toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", "ok");
        return o;
    }

    private static JsonObject refusal(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 1);
        o.addProperty("errmsg", message);
        return o;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    // ---- kwy ----

    private JsonObject spareDomainNameList(Request req) {
        JsonObject data = new JsonObject();
        for (String group : new String[]{"wwj", "tp5", "kwy"}) {
            JsonArray hosts = new JsonArray();
            hosts.add(baseUrl());
            data.add(group, hosts);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    // ---- wwj ----

    private JsonObject staffLogin(Request req) {
        JsonObject shop = find("shops", "id", req.get("shop_id"));
        if (shop == null) throw new Refusal("门店不存在");
        String name = req.get("name");
        JsonObject staff = null;
        for (JsonElement e : state.getAsJsonArray("staff")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "shop_id").equals(str(shop, "id")) && (str(s, "no").equals(name) || str(s, "phone").equals(name))) {
                staff = s;
            }
        }
        if (staff == null) throw new Refusal("员工不存在");
        if (!md5(str(staff, "password")).equals(req.get("password"))) throw new Refusal("密码错误");

        JsonObject session = new JsonObject();
        session.addProperty("sessionid", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("jwt_token", UUID.randomUUID().toString().replace("-", ""));
        session.addProperty("shop_id", str(shop, "id"));
        session.addProperty("staff_id", str(staff, "id"));
        state.getAsJsonArray("sessions").add(session);

        JsonObject shopOut = new JsonObject();
        shopOut.addProperty("id", str(shop, "id"));
        shopOut.addProperty("name", str(shop, "name"));
        JsonObject staffOut = new JsonObject();
        staffOut.addProperty("id", str(staff, "id"));
        staffOut.addProperty("no", str(staff, "no"));
        staffOut.addProperty("name", str(staff, "name"));
        staffOut.addProperty("company_id", str(shop, "company_id"));
        JsonObject o = ok();
        o.addProperty("sessionid", str(session, "sessionid"));
        o.addProperty("jwt_token", str(session, "jwt_token"));
        o.add("shop", shopOut);
        o.add("staff", staffOut);
        return o;
    }

    /**
     * With a keyword: the products it finds, barcode matches first. Without: one page of the
     * library.
     */
    private JsonObject searchProduct(Request req) {
        String shopId = req.get("shop_id");
        String keyword = req.get("keyword");
        JsonArray products = state.getAsJsonArray("products");
        if (!keyword.isEmpty()) {
            String k = keyword.toLowerCase();
            JsonArray exact = new JsonArray();
            JsonArray near = new JsonArray();
            for (JsonElement e : products) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "bar_code").equals(keyword)) {
                    exact.add(productFor(p, shopId));
                } else {
                    for (String field : new String[]{"name", "bar_code", "serialnum", "cn_py"}) {
                        if (str(p, field).toLowerCase().contains(k)) {
                            near.add(productFor(p, shopId));
                            break;
                        }
                    }
                }
            }
            exact.addAll(near);
            return with(ok(), "list", exact);
        }
        int size = number(req.get("page_size"), 20);
        int page = number(req.get("page"), 1);
        JsonArray list = new JsonArray();
        for (JsonElement e : slice(products, page, size)) {
            list.add(productFor(e.getAsJsonObject(), shopId));
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("page", page);
        stat.addProperty("last_page", lastPage(products.size(), size));
        JsonObject o = with(ok(), "list", list);
        o.add("stat", stat);
        return o;
    }

    private JsonObject multiBarcodeList(Request req) {
        JsonArray all = state.getAsJsonArray("multi_barcodes");
        int size = number(req.get("page_size"), 20);
        int page = number(req.get("page"), 1);
        JsonObject list = new JsonObject();
        list.addProperty("current_page", page);
        list.addProperty("last_page", lastPage(all.size(), size));
        list.add("data", slice(all, page, size).deepCopy());
        return with(ok(), "list", list);
    }

    private JsonObject productCreate(Request req) {
        String barcode = req.get("bar_code").trim();
        String name = req.get("name").trim();
        if (barcode.isEmpty() || name.isEmpty()) throw new Refusal("条码和名称不能为空");
        if (find("products", "bar_code", barcode) != null) throw new Refusal("条码已存在");

        String proid = String.valueOf(maxOf("proid") + 1);
        JsonObject p = new JsonObject();
        p.addProperty("id", String.valueOf(maxOf("id") + 1));
        p.addProperty("proid", proid);
        p.addProperty("sku_no", "SKU" + proid);
        p.addProperty("name", name);
        p.addProperty("bar_code", barcode);
        p.addProperty("cate_id", req.get("cate_id"));
        p.addProperty("supplier_id", req.get("supplier_id"));
        p.addProperty("supplier_name", supplierName(req.get("supplier_id")));
        p.addProperty("unit_name", req.get("unit_name"));
        for (String field : new String[]{"serialnum", "cn_py", "specification", "purchase_specification", "vip_prices", "pic_url", "qgp"}) {
            p.addProperty(field, "");
        }
        p.addProperty("business_type", "普通");
        p.addProperty("product_status", "正常");
        p.addProperty("manage_stock", "是");
        p.addProperty("price", decimal(req.get("price")));
        p.addProperty("cost_price", decimal(req.get("cost_price")));
        p.addProperty("deprecated", false);
        JsonObject stock = new JsonObject();
        for (JsonElement e : state.getAsJsonArray("shops")) {
            stock.addProperty(str(e.getAsJsonObject(), "id"), 0);
        }
        p.add("stock", stock);
        state.getAsJsonArray("products").add(p);
        changed(barcode);
        return with(ok(), "result", productFor(p, req.get("shop_id")));
    }

    // ---- tp5 ----

    private JsonObject promotePriceList(Request req) {
        JsonObject promotions = state.getAsJsonObject("promotions");
        JsonArray list = new JsonArray();
        for (JsonElement e : promotions.getAsJsonArray("list")) {
            JsonObject out = e.getAsJsonObject().deepCopy();
            JsonObject p = find("products", "proid", str(out, "proid"));
            if (p != null) {
                out.addProperty("sku_no", str(p, "sku_no"));
                out.addProperty("cost_price", str(p, "cost_price"));
                out.addProperty("original_price", str(p, "price"));
            }
            list.add(out);
        }
        JsonObject result = new JsonObject();
        result.addProperty("version_id", str(promotions, "version_id"));
        result.add("result", list);
        return with(ok(), "result", result);
    }

    private JsonObject shopConfigList(Request req) {
        JsonObject shop = find("shops", "id", req.get("shop_id"));
        if (shop == null) throw new Refusal("门店不存在");
        return with(ok(), "result", shop.get("settings").deepCopy());
    }

    private JsonObject permissionConfig(Request req) {
        JsonObject staff = find("staff", "id", req.get("staff_id"));
        if (staff == null) throw new Refusal("员工不存在");
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonElement> e : staff.getAsJsonObject("permissions").entrySet()) {
            JsonObject line = new JsonObject();
            line.addProperty("name", e.getKey());
            line.add("value", e.getValue());
            result.add(line);
        }
        return with(ok(), "result", result);
    }

    /**
     * The barcodes changed after old_version_id; every barcode when that version is unknown.
     */
    private JsonObject versionDiffPro(Request req) {
        String old = req.get("old_version_id");
        int current = state.get("version").getAsInt();
        int from = old.matches("v\\d{1,9}") ? Integer.parseInt(old.substring(1)) : 0;
        Set<String> codes = new LinkedHashSet<>();
        if (from >= 1 && from <= current) {
            for (JsonElement e : state.getAsJsonArray("changes")) {
                JsonObject change = e.getAsJsonObject();
                if (change.get("version").getAsInt() > from) codes.add(str(change, "bar_code"));
            }
        } else {
            for (JsonElement e : state.getAsJsonArray("products")) {
                codes.add(str(e.getAsJsonObject(), "bar_code"));
            }
        }
        JsonArray result = new JsonArray();
        for (String code : codes) {
            JsonObject line = new JsonObject();
            line.addProperty("bar_code", code);
            result.add(line);
        }
        return with(ok(), "result", result);
    }

    /**
     * Binds big (proid_1) and small (proid_2) packages: conversion_ratio small pieces per big one.
     */
    private JsonObject conversionSave(Request req) {
        JsonArray conversions = state.getAsJsonArray("conversions");
        for (JsonElement e : JsonParser.parseString(req.get("data")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String big = str(item, "proid_1");
            String small = str(item, "proid_2");
            if (find("products", "proid", big) == null || find("products", "proid", small) == null) {
                throw new Refusal("商品不存在");
            }
            if (big.equals(small)) throw new Refusal("相同商品不能作为大小包装商品");
            double ratio = decimal(str(item, "conversion_ratio"));
            if (!(ratio > 0)) throw new Refusal("转换比例错误");
            for (JsonElement c : conversions) {
                String b = str(c.getAsJsonObject(), "proid_big");
                String s = str(c.getAsJsonObject(), "proid_small");
                if ((b.equals(big) && s.equals(small)) || (b.equals(small) && s.equals(big))) {
                    throw new Refusal("已绑定");
                }
            }
            JsonObject conversion = new JsonObject();
            conversion.addProperty("proid_big", big);
            conversion.addProperty("proid_small", small);
            conversion.addProperty("sku_no_big", str(item, "sku_no_1"));
            conversion.addProperty("sku_no_small", str(item, "sku_no_2"));
            conversion.addProperty("conversion_ratio", ratio);
            conversions.add(conversion);
        }
        return ok();
    }

    private JsonObject shopList(Request req) {
        JsonArray result = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (str(shop, "company_id").equals(req.get("company_id"))) {
                JsonObject out = new JsonObject();
                out.addProperty("id", str(shop, "id"));
                out.addProperty("name", str(shop, "name"));
                result.add(out);
            }
        }
        return with(ok(), "result", result);
    }

    /**
     * The shop's stock of each barcode asked for (bar_code is a list).
     */
    private JsonObject proStock(Request req) {
        JsonObject result = new JsonObject();
        for (JsonElement code : req.json.getAsJsonArray("bar_code")) {
            JsonObject p = find("products", "bar_code", code.getAsString());
            if (p != null) result.add(code.getAsString(), productFor(p, req.get("shop_id")).get("stock"));
        }
        return with(ok(), "result", result);
    }

    /**
     * Stores an unaudited goods-flow order (要货 receives at shop_id, 配货 at to_shop_id). A 要货
     * whose sending shop has none of some products is refused with success false and their ids.
     */
    private JsonObject addGoodsFlowOrder(Request req, String list, String type, String toKey) {
        JsonObject order = req.json.getAsJsonObject("order");
        String from = str(order, "from_shop_id");
        String to = str(order, toKey);
        if (find("shops", "id", from) == null || find("shops", "id", to) == null) throw new Refusal("门店不存在");
        if (from.equals(to)) throw new Refusal("发货门店不能和收货门店相同");
        JsonArray lines = order.getAsJsonArray("prolist");
        if (lines == null || lines.size() == 0) throw new Refusal("未选择商品");
        JsonObject result = new JsonObject();
        JsonArray missing = new JsonArray();
        for (JsonElement e : type.equals("要货单") ? lines : new JsonArray()) {
            JsonObject p = find("products", "proid", str(e.getAsJsonObject(), "proid"));
            if (p == null || !(productFor(p, from).get("stock").getAsDouble() > 0)) missing.add(str(e.getAsJsonObject(), "proid"));
        }
        if (missing.size() > 0) {
            result.addProperty("success", false);
            result.add("return", missing);
            return with(ok(), "result", result);
        }
        JsonArray orders = state.getAsJsonArray(list);
        JsonObject stored = new JsonObject();
        stored.addProperty("no", (type.equals("要货单") ? "YH" : "PH") + String.format("%04d", orders.size() + 1));
        stored.addProperty("type", type);
        stored.addProperty("status", "未审核");
        stored.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        stored.addProperty("remark", str(order, "remark"));
        stored.addProperty("from_shop_id", from);
        stored.addProperty("to_shop_id", to);
        stored.addProperty("deliver_time", str(order, "deliver_time"));
        stored.add("prolist", lines);
        orders.add(stored);
        result.addProperty("success", true);
        result.addProperty("return", str(stored, "no"));
        return with(ok(), "result", result);
    }

    /**
     * The orders, newest first, without their lines.
     */
    private JsonObject goodsFlowList(String list) {
        JsonArray data = new JsonArray();
        for (JsonElement e : state.getAsJsonArray(list)) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            order.remove("prolist");
            data.add(order);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = data.size() - 1; i >= 0; i--) newestFirst.add(data.get(i));
        JsonObject result = new JsonObject();
        result.add("data", newestFirst);
        result.addProperty("total", newestFirst.size());
        return with(ok(), "result", result);
    }

    /**
     * The order (as order, and with all its lines as result) and one page of its lines (data).
     */
    private JsonObject goodsFlowDetail(Request req, String list) {
        JsonObject order = goodsFlowOrder(list, req.get("no"));
        JsonArray lines = order.getAsJsonArray("prolist");
        JsonObject page = new JsonObject();
        page.add("data", slice(lines, number(req.get("_page"), 1), number(req.get("_page_size"), lines.size() + 1)).deepCopy());
        page.addProperty("total", lines.size());
        JsonObject o = with(ok(), "order", order.deepCopy());
        o.add("data", page);
        o.add("result", order.deepCopy());
        return o;
    }

    /**
     * pass moves the lines (amount and gifts) from the sending to the receiving shop; reject
     * closes the order; notify only marks it. Only an unaudited order can be audited.
     */
    private JsonObject goodsFlowAudit(Request req, String list) {
        JsonObject order = goodsFlowOrder(list, req.get("no"));
        if (!str(order, "status").equals("未审核")) throw new Refusal("单据已审核");
        String status = req.get("status");
        if (status.equals("pass")) {
            for (JsonElement e : order.getAsJsonArray("prolist")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject p = find("products", "proid", str(line, "proid"));
                if (p == null) throw new Refusal("商品不存在");
                double amount = decimal(str(line, "amount")) + decimal(str(line, "gift_num"));
                JsonObject stock = p.getAsJsonObject("stock");
                for (String shop : new String[]{str(order, "from_shop_id"), str(order, "to_shop_id")}) {
                    double now = stock.has(shop) ? stock.get(shop).getAsDouble() : 0;
                    stock.addProperty(shop, now + (shop.equals(str(order, "from_shop_id")) ? -amount : amount));
                }
                changed(str(p, "bar_code"));
            }
            order.addProperty("status", "已审核");
        } else if (status.equals("reject")) {
            order.addProperty("status", "已驳回");
        } else if (status.equals("notify")) {
            order.addProperty("notified", true);
        } else {
            throw new Refusal("未知的审核状态");
        }
        return ok();
    }

    /**
     * Replaces the lines (data) and remark of an unaudited transfer order.
     */
    private JsonObject updateTransferOrder(Request req) {
        JsonObject order = goodsFlowOrder("transfer_orders", req.get("no"));
        if (!str(order, "status").equals("未审核")) throw new Refusal("单据已审核");
        JsonArray lines = req.json.getAsJsonArray("data");
        if (lines == null || lines.size() == 0) throw new Refusal("未选择商品");
        order.add("prolist", lines);
        order.addProperty("remark", req.get("remark"));
        return ok();
    }

    private JsonObject goodsFlowOrder(String list, String no) {
        JsonObject order = find(list, "no", no);
        if (order == null) throw new Refusal("单据不存在");
        return order;
    }

    // ---- state helpers ----

    private String version() {
        return "v" + state.get("version").getAsInt();
    }

    /**
     * Bumps the library version and logs the changed barcode under it.
     */
    private void changed(String barcode) {
        int version = state.get("version").getAsInt() + 1;
        state.addProperty("version", version);
        JsonObject change = new JsonObject();
        change.addProperty("version", version);
        change.addProperty("bar_code", barcode);
        state.getAsJsonArray("changes").add(change);
    }

    /**
     * The product as the app reads it: stock is this shop's.
     */
    private static JsonObject productFor(JsonObject p, String shopId) {
        JsonObject out = p.deepCopy();
        JsonObject stock = out.remove("stock").getAsJsonObject();
        out.add("stock", stock.has(shopId) ? stock.get(shopId) : new JsonPrimitive(0));
        return out;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private String supplierName(String id) {
        JsonObject supplier = find("suppliers", "id", id);
        return supplier == null ? "" : str(supplier, "name");
    }

    private int maxOf(String key) {
        int max = 0;
        for (JsonElement e : state.getAsJsonArray("products")) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), key)));
        }
        return max;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(String text, int def) {
        return text.isEmpty() ? def : Integer.parseInt(text);
    }

    private static double decimal(String text) {
        try {
            return text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray slice(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static int lastPage(int count, int size) {
        return Math.max(1, (count + size - 1) / size);
    }
}
