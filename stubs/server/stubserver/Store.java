// Stand-in for the app's server (its data): an in-memory store loaded from seed.json, not the real backend.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server state. Accounts, goods, orders and the rest are fastjson JSONObjects keyed as in seed.json;
 * an account holds its shop: store_name, domain, tel, weixin_no, store_img, preview, goods, categories,
 * orders, incomes, withdraws, cards, visits. Times are epoch seconds.
 */
public class Store {
    public static final String DOMAIN_SUFFIX = ".m.shop.example";

    public boolean status;                       // service status (api/service/status)
    public String version, versionInfo, downloadUrl; // newest version (version/check) and APK link
    public boolean forceUpdate;
    public JSONArray suppliers, banks, catalogue, accounts;
    public final List<String> feedback = new ArrayList<String>();
    final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
    final Map<String, String> resetTokens = new HashMap<String, String>();
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();

    Store() {
        reset();
    }

    /** Reloads the seed: every change, token, code and upload is dropped. */
    public synchronized void reset() {
        JSONObject seed = JSON.parseObject(readSeed());
        status = seed.getBooleanValue("status");
        version = seed.getString("version");
        forceUpdate = seed.getBooleanValue("is_force");
        versionInfo = seed.getString("info");
        downloadUrl = seed.getString("download_url");
        suppliers = seed.getJSONArray("suppliers");
        banks = seed.getJSONArray("banks");
        catalogue = seed.getJSONArray("catalogue");
        accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.size(); i++) {
            JSONObject acc = accounts.getJSONObject(i);
            for (Object o : acc.getJSONArray("orders")) {
                JSONObject order = (JSONObject) o;
                order.put("created_at", at(order.getDoubleValue("ago")));
                JSONObject express = order.getJSONObject("express");
                if (express != null) express.put("time", at(express.getDoubleValue("ago")));
            }
            for (Object o : acc.getJSONArray("incomes")) {
                ((JSONObject) o).put("created_at", "" + at(((JSONObject) o).getDoubleValue("ago")));
            }
            for (Object o : acc.getJSONArray("withdraws")) {
                ((JSONObject) o).put("createtime", "" + at(((JSONObject) o).getDoubleValue("ago")));
            }
            JSONArray visits = new JSONArray();
            for (Object ago : acc.getJSONArray("visits")) visits.add(at(((Number) ago).doubleValue()));
            acc.put("visits", visits);
        }
        feedback.clear();
        tokens.clear();
        resetTokens.clear();
        codes.clear();
        uploads.clear();
    }

    private static String readSeed() {
        try {
            InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
            if (in == null) in = new FileInputStream("stubs/server/stubserver/seed.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("stub server seed not found", e);
        }
    }

    /** Epoch seconds "ago" days back; 0 means earlier today. */
    static long at(double ago) {
        long now = now();
        if (ago <= 0) return Math.max(startOfDay(0), now - 600);
        return now - (long) (ago * 86400);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Epoch seconds of the start of the day daysBack days ago (local time). */
    static long startOfDay(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return c.getTimeInMillis() / 1000;
    }

    public synchronized JSONObject account(String phone) {
        for (Object o : accounts) if (((JSONObject) o).getString("phone").equals(phone)) return (JSONObject) o;
        return null;
    }

    public synchronized JSONObject accountByToken(String token) {
        return tokens.get(token);
    }

    /** Account whose shop answers on this host name (domain + DOMAIN_SUFFIX). */
    public synchronized JSONObject accountByHost(String host) {
        for (Object o : accounts) {
            if (host.equalsIgnoreCase(((JSONObject) o).getString("domain") + DOMAIN_SUFFIX)) return (JSONObject) o;
        }
        return null;
    }

    /** Issues a new session token for the account (what login does). */
    public synchronized String issueToken(JSONObject account) {
        String token = randomHex(16);
        tokens.put(token, account);
        return token;
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
        return code;
    }

    String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    public synchronized JSONObject product(String id) {
        for (Object o : catalogue) if (((JSONObject) o).getString("product_id").equals(id)) return (JSONObject) o;
        return null;
    }

    public synchronized JSONObject supplier(int id) {
        for (Object o : suppliers) if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        return null;
    }

    /** Supplier an invitation code binds to: a supplier's own code, or a shop owner's code (his supplier). */
    public synchronized JSONObject supplierByCode(String code) {
        for (Object o : suppliers) if (((JSONObject) o).getString("invitation_code").equals(code)) return (JSONObject) o;
        for (Object o : accounts) {
            JSONObject acc = (JSONObject) o;
            if (acc.getString("invitation_code").equals(code)) return supplier(acc.getIntValue("supplier_id"));
        }
        return null;
    }

    public synchronized JSONObject bank(String id) {
        for (Object o : banks) if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        return null;
    }

    /** The shop's goods on sale: entries {product_id, is_hot, is_top}. */
    public synchronized JSONArray goods(String phone) {
        return account(phone).getJSONArray("goods");
    }

    /** The shop's goods entry for a product, or null when it is not on sale there. */
    public synchronized JSONObject goodsEntry(JSONObject account, String productId) {
        for (Object o : account.getJSONArray("goods")) {
            if (((JSONObject) o).getString("product_id").equals(productId)) return (JSONObject) o;
        }
        return null;
    }

    public synchronized JSONObject category(JSONObject account, String id) {
        for (Object o : account.getJSONArray("categories")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    /** How often a product has been shared (product/share counts up). */
    public synchronized int shareCount(String productId) {
        return product(productId).getIntValue("share");
    }

    /** Bytes of an uploaded image by its URL (e.g. an account's store_img after an upload), or null. */
    public synchronized byte[] uploaded(String url) {
        return uploads.get(url.substring(url.lastIndexOf('/') + 1));
    }

    synchronized JSONObject addAccount(String phone, String password, int supplierId) {
        int id = 0;
        for (Object o : accounts) id = Math.max(id, ((JSONObject) o).getIntValue("id"));
        id++;
        JSONObject acc = new JSONObject();
        acc.put("id", id);
        acc.put("phone", phone);
        acc.put("password", password);
        acc.put("supplier_id", supplierId);
        acc.put("invitation_code", "B2B" + id);
        acc.put("store_name", "店铺" + phone.substring(phone.length() - 4));
        acc.put("domain", "shop" + id);
        acc.put("tel", phone);
        acc.put("weixin_no", "");
        acc.put("store_img", "http://upload.shop.example/images/store/default_logo.png");
        acc.put("preview", "/mshop/index");
        for (String k : new String[]{"goods", "categories", "orders", "incomes", "withdraws", "cards", "visits"}) {
            acc.put(k, new JSONArray());
        }
        accounts.add(acc);
        return acc;
    }
}
