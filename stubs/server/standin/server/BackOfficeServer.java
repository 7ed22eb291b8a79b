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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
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
    private int lineSeq;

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

        /**
         * The fields as the app signs them: form fields, or the JSON members written as Java
         * writes their values (a list as "[a, b]").
         */
        Map<String, String> fields() {
            Map<String, String> fields = new HashMap<>(form);
            for (Map.Entry<String, JsonElement> e : json.entrySet()) fields.put(e.getKey(), text(e.getValue()));
            return fields;
        }

        private static String text(JsonElement e) {
            if (!e.isJsonArray()) return e.isJsonNull() ? "null" : e.getAsString();
            StringBuilder out = new StringBuilder("[");
            for (JsonElement item : e.getAsJsonArray()) out.append(out.length() > 1 ? ", " : "").append(text(item));
            return out.append(']').toString();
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
        form(TP5 + "goodsFlow/getPreOrderList", this::preOrderList); // a JSON body, signed like a form
        form(TP5 + "goodsFlow/getPreOrderDetail", req -> with(ok(), "result", purchaseOrder(req, "订货")));

        form(TP5 + "GoodsFlow/getInventoryPlanList", req -> with(ok(), "result", page(ofShop("plans", req.get("shop_id")), 1, 1000)));
        form(TP5 + "GoodsFlow/saveInventoryPlan", this::savePlan);
        form(TP5 + "GoodsFlow/addPreInventory", this::addPreInventory);
        form(WWJ + "inventoryOrderList", req -> with(ok(), "list", ofShop("pre_checks", req.get("shop_id"))));
        form(WWJ + "inventoryOrderDetail", req -> with(ok(), "detail", order("pre_checks", req.get("no"))));
        plain(TP5 + "goodsFlow/updatePreInventory", this::updatePreInventory);
        form(TP5 + "goodsFlow/passPreInventory", this::passPreInventory); // a JSON body, signed like a form
        form(TP5 + "goodsFlow/getInventoryOrderList", req -> with(ok(), "result", page(ofShop("checks", req.get("shop_id")), 1, 1000)));
        form(TP5 + "goodsFlow/getInventoryOrderDetail", this::checkDetail);
        form(TP5 + "goodsFlow/inventoryOrderAudit", this::auditCheck);
        form(TP5 + "goodsFlow/getTaskSchedule", this::taskSchedule);

        form(TP5 + "Product/alterPriceAdd", this::alterPriceAdd);
        form(TP5 + "Product/getProductExtraInfo", this::productExtraInfo);
        form(TP5 + "PrintUtil/editCreatePrintList", this::createPrintList);
        form(TP5 + "PrintUtil/printListList", this::printListList);
        form(TP5 + "HeadQuarter/addPromotion", this::addPromotion);
        form(TP5 + "Product/salePromotionEdit", this::salePromotionEdit);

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
                        if (route.signed && !sign(req.fields()).equals(req.get("sign"))) {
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
        return with(ok(), "result", page(found, number(req.get("_page"), 1), number(req.get("_page_size"), 20)));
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

    // ---- tp5: price changes, label print lists, promotions ----

    /**
     * Gives each listed product its new cost, sale and member prices; the library version moves on.
     */
    private JsonObject alterPriceAdd(Request req) {
        JsonObject order = JsonParser.parseString(req.get("data")).getAsJsonObject();
        JsonArray lines = JsonParser.parseString(str(order, "prolist")).getAsJsonArray();
        if (lines.size() == 0) throw new Refusal("未选择商品");
        for (JsonElement e : lines) {
            if (find("products", "proid", str(e.getAsJsonObject(), "proid")) == null) throw new Refusal("商品不存在");
        }
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject p = find("products", "proid", str(line, "proid"));
            p.addProperty("cost_price", decimal(str(line, "new_cost_price")));
            p.addProperty("price", decimal(str(line, "new_price")));
            p.addProperty("vip_prices", str(line, "new_vip_price"));
            changed(str(p, "bar_code"));
        }
        return ok();
    }

    /**
     * Per asked proid: the promotion price in force now ("" when none), when flags ask for it.
     */
    private JsonObject productExtraInfo(Request req) {
        boolean promotion = JsonParser.parseString(req.get("flags")).getAsJsonArray().contains(new JsonPrimitive("promotion_price"));
        String now = now();
        JsonObject result = new JsonObject();
        for (JsonElement id : JsonParser.parseString(req.get("proids")).getAsJsonArray()) {
            JsonObject info = new JsonObject();
            String price = "";
            for (JsonElement e : state.getAsJsonObject("promotions").getAsJsonArray("list")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "proid").equals(id.getAsString()) && !str(p, "price").isEmpty()
                        && str(p, "promotion_price_start_time").compareTo(now) <= 0 && str(p, "promotion_price_end_time").compareTo(now) >= 0) {
                    price = str(p, "price");
                }
            }
            if (promotion) info.addProperty("promotion_price", price);
            result.add(id.getAsString(), info);
        }
        return with(ok(), "result", result);
    }

    private JsonObject createPrintList(Request req) {
        JsonArray lines = JsonParser.parseString(req.get("product_list")).getAsJsonArray();
        if (lines.size() == 0) throw new Refusal("未选择商品");
        for (JsonElement e : lines) {
            if (find("products", "proid", str(e.getAsJsonObject(), "product_id")) == null) throw new Refusal("商品不存在");
        }
        JsonArray lists = state.getAsJsonArray("print_lists");
        JsonObject list = new JsonObject();
        list.addProperty("no", "BQ" + (10001 + lists.size()));
        list.addProperty("order_name", req.get("title"));
        list.addProperty("remark", req.get("remark"));
        list.addProperty("status", "未审核");
        list.addProperty("create_time", now());
        list.add("product_list", lines);
        lists.add(list);
        return ok();
    }

    /**
     * The print lists, newest first, without their lines.
     */
    private JsonObject printListList(Request req) {
        JsonArray all = new JsonArray();
        JsonArray lists = state.getAsJsonArray("print_lists");
        for (int i = lists.size() - 1; i >= 0; i--) {
            JsonObject list = lists.get(i).getAsJsonObject().deepCopy();
            list.remove("product_list");
            all.add(list);
        }
        return with(ok(), "result", page(all, number(req.get("page"), 1), number(req.get("page_size"), 20)));
    }

    /**
     * Stores an unaudited promotion and answers its number.
     */
    private JsonObject addPromotion(Request req) {
        JsonObject order = JsonParser.parseString(req.get("data")).getAsJsonObject();
        String start = str(order, "start_time");
        String end = str(order, "end_time");
        if (str(order, "activity_name").isEmpty()) throw new Refusal("促销名称不能为空");
        if (start.isEmpty() || end.isEmpty()) throw new Refusal("必须填写促销时间");
        if (end.compareTo(start) <= 0) throw new Refusal("结束时间必须晚于开始时间");
        JsonArray lines = order.getAsJsonArray("prolist");
        if (lines == null || lines.size() == 0) throw new Refusal("未选择商品");
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            if (find("products", "proid", str(line, "proid")) == null) throw new Refusal("商品不存在");
            if (!(decimal(str(line, "price")) > 0)) throw new Refusal("促销价必须大于0");
        }
        JsonArray orders = state.getAsJsonArray("promotion_orders");
        String no = "CX" + (10001 + orders.size());
        order.addProperty("no", no);
        order.addProperty("status", "未审核");
        order.addProperty("create_time", now());
        orders.add(order);
        return with(ok(), "result", new JsonPrimitive(no));
    }

    /**
     * Approves a promotion: its prices and period go into the promotion price list, under a new
     * version.
     */
    private JsonObject salePromotionEdit(Request req) {
        JsonObject edit = JsonParser.parseString(req.get("data")).getAsJsonObject();
        JsonObject order = find("promotion_orders", "no", str(edit, "no"));
        if (order == null) throw new Refusal("促销单不存在");
        if (!"审核通过".equals(str(edit, "status"))) throw new Refusal("审核状态错误");
        if ("已审核".equals(str(order, "status"))) throw new Refusal("促销单已审核");
        order.addProperty("status", "已审核");
        JsonObject promotions = state.getAsJsonObject("promotions");
        JsonArray list = promotions.getAsJsonArray("list");
        for (JsonElement e : order.getAsJsonArray("prolist")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject price = find(list, "proid", str(line, "proid"));
            if (price == null) {
                price = new JsonObject();
                price.addProperty("proid", str(line, "proid"));
                list.add(price);
            }
            price.addProperty("price", str(line, "price"));
            price.addProperty("promotion_price_start_time", str(order, "start_time"));
            price.addProperty("promotion_price_end_time", str(order, "end_time"));
        }
        promotions.addProperty("version_id", "p" + (Integer.parseInt(str(promotions, "version_id").substring(1)) + 1));
        return ok();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- goods flow between shops: 要货 and 配货 ----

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
        stored.addProperty("create_time", now());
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
            data.add(asSeen(list, order));
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = data.size() - 1; i >= 0; i--) newestFirst.add(data.get(i));
        return with(ok(), "result", page(newestFirst, 1, newestFirst.size()));
    }

    /**
     * The order (as order, and with all its lines as result) and one page of its lines (data).
     */
    private JsonObject goodsFlowDetail(Request req, String list) {
        JsonObject order = order(list, req.get("no"));
        JsonArray lines = order.getAsJsonArray("prolist");
        JsonObject o = with(ok(), "order", asSeen(list, order.deepCopy()));
        o.add("data", page(lines, number(req.get("_page"), 1), number(req.get("_page_size"), lines.size() + 1)).deepCopy());
        o.add("result", asSeen(list, order.deepCopy()));
        return o;
    }

    /**
     * A transfer order's type as the asking shop sees it: 配货入库单 for the receiving shop
     * (to_shop_id), 配货出库单 for the sending one. The goods-flow bodies carry no shop, so the
     * asking shop is the newest login's (one device talks to this server).
     */
    private JsonObject asSeen(String list, JsonObject order) {
        JsonArray sessions = state.getAsJsonArray("sessions");
        if (list.equals("transfer_orders") && sessions.size() > 0) {
            String shop = str(sessions.get(sessions.size() - 1).getAsJsonObject(), "shop_id");
            order.addProperty("type", shop.equals(str(order, "to_shop_id")) ? "配货入库单" : "配货出库单");
        }
        return order;
    }

    /**
     * pass moves the lines (amount and gifts) from the sending to the receiving shop; reject
     * closes the order; notify only marks it. Only an unaudited order can be audited.
     */
    private JsonObject goodsFlowAudit(Request req, String list) {
        JsonObject order = order(list, req.get("no"));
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
        JsonObject order = order("transfer_orders", req.get("no"));
        if (!str(order, "status").equals("未审核")) throw new Refusal("单据已审核");
        JsonArray lines = req.json.getAsJsonArray("data");
        if (lines == null || lines.size() == 0) throw new Refusal("未选择商品");
        order.add("prolist", lines);
        order.addProperty("remark", req.get("remark"));
        return ok();
    }

    // ---- stock check: plans, pre-checks (预盘单), check orders (盘点单) made from them, audits ----

    private JsonObject savePlan(Request req) {
        JsonObject data = JsonParser.parseString(req.get("data")).getAsJsonObject();
        String range = str(data, "range");
        JsonArray ids = data.has("range_list") ? data.getAsJsonArray("range_list") : new JsonArray();
        if (!range.equals("全部") && !range.equals("供应商") && !range.equals("分类")) throw new Refusal("盘点范围错误");
        if (!range.equals("全部") && ids.size() == 0) throw new Refusal("请选择" + range);
        StringBuilder list = new StringBuilder();
        for (JsonElement id : ids) list.append(list.length() > 0 ? "," : "").append(id.getAsString());
        JsonArray plans = state.getAsJsonArray("plans");
        JsonObject plan = new JsonObject();
        plan.addProperty("id", String.valueOf(plans.size() + 1));
        plan.addProperty("no", orderNo("PD", plans));
        plan.addProperty("shop_id", req.get("shop_id"));
        plan.addProperty("range", range);
        plan.addProperty("range_list", list.toString());
        plan.addProperty("remark", str(data, "remark"));
        plans.add(plan);
        return ok();
    }

    /**
     * A pre-check takes its plan's range and remark; its lines keep the stock the app saw.
     */
    private JsonObject addPreInventory(Request req) {
        JsonObject data = JsonParser.parseString(req.get("data")).getAsJsonObject();
        JsonArray lines = data.has("prolist") ? data.getAsJsonArray("prolist") : new JsonArray();
        if (lines.size() == 0) throw new Refusal("未选择商品");
        JsonObject plan = find("plans", "id", str(data, "inventory_plan_id"));
        JsonArray preChecks = state.getAsJsonArray("pre_checks");
        JsonObject order = newOrder(orderNo("IP", preChecks), req.get("shop_id"));
        order.addProperty("plan_id", plan == null ? "" : str(plan, "id"));
        order.addProperty("remark", plan == null ? "" : str(plan, "remark"));
        order.addProperty("range", plan == null ? "全部" : str(plan, "range"));
        order.addProperty("range_child", plan == null ? "" : str(plan, "range_list"));
        JsonArray prolist = new JsonArray();
        for (JsonElement e : lines) prolist.add(checkLine(e.getAsJsonObject(), decimal(str(e.getAsJsonObject(), "curr_stock"))));
        order.add("prolist", prolist);
        preChecks.add(order);
        return ok();
    }

    /**
     * Applies the app's diff: delete_data and update_data by line id (ids that name no line are
     * lines added in the same edit), add_data by product.
     */
    private JsonObject updatePreInventory(Request req) {
        JsonObject data = req.json.getAsJsonObject("data");
        JsonObject order = order("pre_checks", str(data, "no"));
        if (!str(order, "status").equals("未审核")) throw new Refusal("单据已审核，不能修改");
        JsonArray prolist = order.getAsJsonArray("prolist");
        for (JsonElement e : data.getAsJsonArray("delete_data")) {
            JsonObject line = find(prolist, "id", str(e.getAsJsonObject(), "id"));
            if (line != null) prolist.remove(line);
        }
        for (JsonElement e : data.getAsJsonArray("update_data")) {
            JsonObject line = find(prolist, "id", str(e.getAsJsonObject(), "id"));
            if (line != null) line.addProperty("pd_stock", decimal(str(e.getAsJsonObject(), "pd_stock")));
        }
        for (JsonElement e : data.getAsJsonArray("add_data")) {
            prolist.add(checkLine(e.getAsJsonObject(), decimal(str(e.getAsJsonObject(), "curr_stock"))));
        }
        return ok();
    }

    /**
     * Makes one check order from the pre-checks in no_arr; each pre-check goes into one only.
     */
    private JsonObject passPreInventory(Request req) {
        JsonArray nos = req.json.getAsJsonArray("no_arr");
        JsonArray checks = state.getAsJsonArray("checks");
        JsonObject check = newOrder(orderNo("IC", checks), req.get("shop_id"));
        for (JsonElement no : nos) {
            if (!str(order("pre_checks", no.getAsString()), "check_no").isEmpty()) throw new Refusal("预盘单" + no.getAsString() + "已生成盘点单");
        }
        for (JsonElement no : nos) order("pre_checks", no.getAsString()).addProperty("check_no", str(check, "no"));
        check.addProperty("remark", "由" + nos.size() + "张预盘单生成");
        checks.add(check);
        return ok();
    }

    private JsonObject checkDetail(Request req) {
        JsonObject check = order("checks", req.get("no"));
        JsonObject out = check.deepCopy();
        out.remove("prolist");
        JsonArray relations = new JsonArray();
        for (JsonObject pre : preChecksOf(check)) {
            JsonObject relation = new JsonObject();
            for (String key : new String[]{"no", "status", "create_time"}) relation.add(key, pre.get(key));
            relations.add(relation);
        }
        out.add("relation_list", relations);
        JsonObject o = with(ok(), "order", out);
        o.add("data", page(checkLines(check), number(req.get("_page"), 1), number(req.get("_page_size"), 20)));
        return o;
    }

    /**
     * Starts the audit: the lines are fixed now, and getTaskSchedule applies them a line per call.
     */
    private JsonObject auditCheck(Request req) {
        JsonObject check = order("checks", req.get("no"));
        if (!req.get("status").equals("pass")) throw new Refusal("审核状态错误");
        if (!str(check, "status").equals("未审核")) throw new Refusal("单据已审核");
        check.add("prolist", checkLines(check));
        check.addProperty("status", "审核中");
        JsonArray tasks = state.getAsJsonArray("tasks");
        JsonObject task = new JsonObject();
        task.addProperty("id", "T" + (tasks.size() + 1));
        task.addProperty("no", str(check, "no"));
        task.addProperty("status", "进行中");
        task.addProperty("success_number", 0);
        task.addProperty("total_number", check.getAsJsonArray("prolist").size());
        tasks.add(task);
        return with(ok(), "result", task.get("id"));
    }

    /**
     * Sets the counted stock of one more line; after the last, the check and its pre-checks are
     * audited.
     */
    private JsonObject taskSchedule(Request req) {
        JsonObject task = find("tasks", "id", req.get("id"));
        if (task == null) throw new Refusal("任务不存在");
        if (!str(task, "status").equals("已完成")) {
            JsonObject check = order("checks", str(task, "no"));
            int done = task.get("success_number").getAsInt();
            JsonObject line = check.getAsJsonArray("prolist").get(done).getAsJsonObject();
            find("products", "proid", str(line, "proid")).getAsJsonObject("stock").add(str(check, "shop_id"), line.get("pd_stock"));
            changed(str(line, "bar_code"));
            task.addProperty("success_number", ++done);
            if (done == task.get("total_number").getAsInt()) {
                task.addProperty("status", "已完成");
                check.addProperty("status", "已审核");
                for (JsonObject pre : preChecksOf(check)) pre.addProperty("status", "已审核");
            }
        }
        return with(ok(), "result", task.deepCopy());
    }

    /**
     * The check's lines: fixed once its audit starts, else its pre-checks' counts summed per
     * product against the shop's stock now.
     */
    private JsonArray checkLines(JsonObject check) {
        if (check.has("prolist")) return check.getAsJsonArray("prolist");
        JsonArray lines = new JsonArray();
        for (JsonObject pre : preChecksOf(check)) {
            for (JsonElement e : pre.getAsJsonArray("prolist")) {
                JsonObject line = find(lines, "proid", str(e.getAsJsonObject(), "proid"));
                if (line == null) {
                    JsonObject p = find("products", "proid", str(e.getAsJsonObject(), "proid"));
                    lines.add(checkLine(e.getAsJsonObject(), productFor(p, str(check, "shop_id")).get("stock").getAsFloat()));
                } else {
                    line.addProperty("pd_stock", line.get("pd_stock").getAsFloat() + e.getAsJsonObject().get("pd_stock").getAsFloat());
                }
            }
        }
        return lines;
    }

    private List<JsonObject> preChecksOf(JsonObject check) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("pre_checks")) {
            if (str(e.getAsJsonObject(), "check_no").equals(str(check, "no"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /**
     * A counted line: the product's names and codes, its stock then (curr_stock) and the count.
     */
    private JsonObject checkLine(JsonObject in, double currStock) {
        JsonObject p = find("products", "proid", str(in, "proid"));
        if (p == null) throw new Refusal("商品不存在");
        JsonObject line = new JsonObject();
        line.addProperty("id", "L" + (++lineSeq));
        for (String key : new String[]{"proid", "sku_no", "name", "unit_name", "bar_code", "supplier_id", "supplier_name", "cate_id"}) {
            line.add(key, p.get(key));
        }
        line.addProperty("curr_stock", currStock);
        line.addProperty("pd_stock", decimal(str(in, "pd_stock")));
        return line;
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

    /**
     * A new unaudited order of this shop.
     */
    private static JsonObject newOrder(String no, String shopId) {
        JsonObject order = new JsonObject();
        order.addProperty("no", no);
        order.addProperty("shop_id", shopId);
        order.addProperty("status", "未审核");
        order.addProperty("create_time", now());
        return order;
    }

    /**
     * Today's next number in the list, e.g. IP202612160001.
     */
    private static String orderNo(String prefix, JsonArray list) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", list.size() + 1);
    }

    private JsonObject order(String list, String no) {
        JsonObject order = find(list, "no", no);
        if (order == null) throw new Refusal("单据不存在");
        return order;
    }

    /**
     * The shop's items of a list, newest first.
     */
    private JsonArray ofShop(String list, String shopId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), "shop_id").equals(shopId)) out.add(e);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = out.size() - 1; i >= 0; i--) newestFirst.add(out.get(i));
        return newestFirst;
    }

    /**
     * One page of a list and its size.
     */
    private static JsonObject page(JsonArray all, int page, int size) {
        JsonObject o = new JsonObject();
        o.add("data", slice(all, page, size));
        o.addProperty("total", all.size());
        return o;
    }

    private JsonObject find(String list, String key, String value) {
        return find(state.getAsJsonArray(list), key, value);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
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
