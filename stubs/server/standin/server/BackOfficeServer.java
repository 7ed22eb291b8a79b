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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
        for (JsonElement e : state.getAsJsonArray("purchase_orders")) {
            for (JsonElement line : e.getAsJsonObject().getAsJsonArray("prolist")) {
                fill(line.getAsJsonObject());
            }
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
        form(WWJ + "addWxaPurchaseOrder", this::addPurchaseOrder);
        form(WWJ + "getWxaPurchaseList", this::purchaseList);
        form(WWJ + "getWxaPurchaseOrderDetail", req -> with(ok(), "detail", purchaseOrder(req, null)));

        form(TP5 + "CashApi/getPromotePriceList", this::promotePriceList);
        plain(TP5 + "ShopConfig/shopConfigList", this::shopConfigList);
        plain(TP5 + "Staff/setGetPermissionConfig", this::permissionConfig);
        form(TP5 + "ProductV2/getVersionDiffPro", this::versionDiffPro);
        form(TP5 + "Product/conversionSaveV2", this::conversionSave);
        form(TP5 + "goodsFlow/addNewArrivalMateOrder", this::addNewArrivalOrder);
        plain(TP5 + "goodsFlow/getPreOrderList", this::preOrderList);
        form(TP5 + "goodsFlow/getPreOrderDetail", req -> with(ok(), "result", purchaseOrder(req, "订货")));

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

    /**
     * Stores a 进货, 退货 or 订货 order, or one per line supplier with autoSplit. 进货 and 退货 move
     * the shop's stock at once; a 进货 made from an indent order (pre_order_no) marks that one used.
     */
    private JsonObject addPurchaseOrder(Request req) {
        String type = req.get("type");
        String shopId = req.get("shop_id");
        if (!Arrays.asList("进货", "退货", "订货").contains(type)) throw new Refusal("单据类型错误");
        JsonObject preOrder = find("purchase_orders", "no", req.get("pre_order_no"));
        if (preOrder == null && !req.get("pre_order_no").isEmpty()) throw new Refusal("订货单不存在");
        Map<String, JsonObject> orders = new LinkedHashMap<>();
        for (JsonElement e : JsonParser.parseString(req.get("prolist")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject line = new JsonObject();
            line.addProperty("proid", str(item, "proid"));
            if (fill(line) == null) throw new Refusal("商品不存在：" + str(item, "name"));
            if (!str(item, "supplier_id").isEmpty()) line.addProperty("supplier_id", str(item, "supplier_id"));
            line.addProperty("supplier_name", supplierName(str(line, "supplier_id")));
            line.addProperty("amount", decimal(str(item, "num")));
            line.addProperty("gift_num", decimal(str(item, "present_amount")));
            line.addProperty("price", decimal(str(item, "price")));
            line.addProperty("produce_date", str(item, "produce_date"));
            String supplierId = "true".equals(req.get("autoSplit")) ? str(line, "supplier_id") : req.get("supplier_id");
            JsonObject order = orders.get(supplierId);
            if (order == null) {
                order = new JsonObject();
                order.addProperty("type", type);
                order.addProperty("status", "未审核");
                order.addProperty("shop_id", shopId);
                order.addProperty("supplier_id", supplierId);
                order.addProperty("supplier_name", supplierName(supplierId));
                order.addProperty("remark", req.get("remark"));
                order.addProperty("create_time", now());
                order.addProperty("pre_order_no", req.get("pre_order_no"));
                order.add("prolist", new JsonArray());
                orders.put(supplierId, order);
            }
            order.getAsJsonArray("prolist").add(line);
        }
        if (orders.isEmpty()) throw new Refusal("未选择商品");
        JsonArray stored = state.getAsJsonArray("purchase_orders");
        for (JsonObject order : orders.values()) {
            order.addProperty("no", String.format("%s%05d", type.equals("进货") ? "JH" : type.equals("退货") ? "TH" : "DH", stored.size() + 1));
            stored.add(order);
            for (JsonElement e : type.equals("订货") ? new JsonArray() : order.getAsJsonArray("prolist")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject stock = find("products", "proid", str(line, "proid")).getAsJsonObject("stock");
                double moved = line.get("amount").getAsDouble() + line.get("gift_num").getAsDouble();
                stock.addProperty(shopId, (stock.has(shopId) ? stock.get(shopId).getAsDouble() : 0) + (type.equals("进货") ? moved : -moved));
                changed(str(line, "bar_code"));
            }
        }
        if (preOrder != null) preOrder.addProperty("generate_purchase_flag", 1);
        return ok();
    }

    private JsonObject purchaseList(Request req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("purchase_orders")) {
            JsonObject order = e.getAsJsonObject();
            if (str(order, "shop_id").equals(req.get("shop_id")) && str(order, "type").equals(req.get("type"))) {
                list.add(order.deepCopy());
            }
        }
        return with(ok(), "list", slice(list, 1, number(req.get("page_size"), 20)));
    }

    /**
     * The shop's order by no, of this type when one is given.
     */
    private JsonObject purchaseOrder(Request req, String type) {
        JsonObject order = find("purchase_orders", "no", req.get("no"));
        if (order == null || !str(order, "shop_id").equals(req.get("shop_id")) || (type != null && !str(order, "type").equals(type))) {
            throw new Refusal("订单不存在");
        }
        return order.deepCopy();
    }

    /**
     * Fills an order line's product fields (name, barcode, supplier...) from its product by proid;
     * null for an unknown product.
     */
    private JsonObject fill(JsonObject line) {
        JsonObject p = find("products", "proid", str(line, "proid"));
        if (p == null) return null;
        for (String field : new String[]{"id", "name", "bar_code", "sku_no", "unit_name", "supplier_id", "supplier_name"}) {
            if (!line.has(field)) line.add(field, p.get(field));
        }
        return line;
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

    /**
     * Stores a new-goods receipt: its lines (unknown barcodes among them) and package pairs.
     */
    private JsonObject addNewArrivalOrder(Request req) {
        JsonArray lines = JsonParser.parseString(req.get("prolist")).getAsJsonArray();
        if (lines.size() == 0) throw new Refusal("未选择商品");
        JsonArray stored = state.getAsJsonArray("new_arrival_orders");
        JsonObject order = new JsonObject();
        order.addProperty("no", String.format("XP%05d", stored.size() + 1));
        order.addProperty("status", "未审核");
        order.addProperty("shop_id", req.get("shop_id"));
        order.addProperty("supplier_id", req.get("supplier_id"));
        order.addProperty("supplier_name", req.get("supplier_name"));
        order.addProperty("remark", req.get("remark"));
        order.addProperty("create_time", now());
        order.add("prolist", lines);
        order.add("package_json", req.get("package_json").isEmpty() ? new JsonArray() : JsonParser.parseString(req.get("package_json")));
        stored.add(order);
        return ok();
    }

    /**
     * The body shop's 订货 orders that meet the _search conditions [field, "like", value]: "%w%"
     * contains w, else equals; "a|b" is either field, of the order or of one of its lines.
     * Conditions with the same value are one keyword over several fields, so one of them does.
     */
    private JsonObject preOrderList(Request req) {
        JsonArray found = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("purchase_orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!str(order, "type").equals("订货") || !str(order, "shop_id").equals(req.get("shop_id"))) continue;
            Map<String, Boolean> met = new HashMap<>();
            for (JsonElement c : req.json.has("_search") ? req.json.getAsJsonArray("_search") : new JsonArray()) {
                String value = c.getAsJsonArray().get(2).getAsString();
                met.merge(value, matches(order, c.getAsJsonArray().get(0).getAsString(), value), Boolean::logicalOr);
            }
            if (!met.containsValue(false)) found.add(order.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", found.size());
        result.add("data", slice(found, number(req.get("_page"), 1), number(req.get("_page_size"), 20)));
        return with(ok(), "result", result);
    }

    private static boolean matches(JsonObject order, String fields, String pattern) {
        String word = pattern.replace("%", "");
        JsonArray holders = new JsonArray();
        holders.add(order);
        holders.addAll(order.getAsJsonArray("prolist"));
        for (String field : fields.split("\\|")) {
            for (JsonElement h : holders) {
                String value = str(h.getAsJsonObject(), field);
                if (pattern.startsWith("%") ? value.contains(word) : value.equals(word)) return true;
            }
        }
        return false;
    }

    // ---- state helpers ----

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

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
