// Stand-in for the app's server (its API): one route per call the app makes, each computed from the Store and the request.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

class Routes {
    private static final String PS = "http://portal.shop.example/api/v1/", PSS = "https://portal.shop.example/api/v1/",
            STORE = "https://portal.store.example/api/v1/", MALL = "https://portal.sample-mall.example/api/v1/",
            PORTAL = "https://portal.example/api/v1/", SHOPMALL = "https://portal.shopmall.example/api/v1/",
            SHOPS = "https://shop.example/api/v1/", SHOP = "http://shop.example/api/v1/", API = "https://api.shop.example/api/v1/";

    static void register(final StubServer s) {
        final Store st = s.store;

        // ---- launch, version, login, register, password
        s.route("http://portal.shop.example/api/service/status", r -> obj("status", st.status));
        s.route(PS + "version/check", r -> obj("version_info", obj("version", st.version, "is_force", st.forceUpdate,
                "info", st.versionInfo, "download_url", st.downloadUrl)));
        s.route(PSS + "user/login", r -> {
            JSONObject acc = st.account(r.get("phone"));
            if (acc == null || !acc.getString("password").equals(r.get("password"))) throw new Fail("手机号或密码错误");
            r.tokenOut = st.issueToken(acc);
            return user(acc);
        });
        s.route(STORE + "user/captcha", r -> {
            String phone = mobile(r.get("phone"));
            if (st.account(phone) != null) throw new Fail("该手机号已注册");
            st.sendCode(phone);
            return "发送成功";
        });
        s.route(STORE + "user/invitationInfo", r -> obj("name", supplier(st, r.get("invitation_code")).getString("name")));
        s.route(STORE + "user/register", r -> {
            String phone = mobile(r.get("phone"));
            if (st.account(phone) != null) throw new Fail("该手机号已注册");
            checkCode(st, phone, r.get("captcha"));
            JSONObject supplier = supplier(st, r.get("invitation_code"));
            if (r.get("password").trim().isEmpty()) throw new Fail("密码不能为空");
            JSONObject acc = st.addAccount(phone, r.get("password"), supplier.getIntValue("id"));
            r.tokenOut = st.issueToken(acc);
            return user(acc);
        });
        s.route(PSS + "user/getResetCaptcha", r -> {
            if (st.account(r.get("phone")) == null) throw new Fail("该手机号未注册");
            st.sendCode(r.get("phone"));
            return "发送成功";
        });
        s.route(PSS + "user/checkCaptcha", r -> {
            if (st.account(r.get("phone")) == null) throw new Fail("该手机号未注册");
            checkCode(st, r.get("phone"), r.get("captcha"));
            String token = st.randomHex(16);
            st.resetTokens.put(token, r.get("phone"));
            return obj("token", token);
        });
        s.route(STORE + "user/resetPwd", r -> {
            String phone = st.resetTokens.get(r.get("token"));
            if (phone == null) throw new Fail("验证已失效,请重新获取验证码");
            if (r.get("password").trim().isEmpty()) throw new Fail("密码不能为空");
            st.account(phone).put("password", r.get("password"));
            st.resetTokens.remove(r.get("token"));
            return "密码重置成功";
        });

        // ---- home
        s.route(MALL + "store/index", r -> {
            JSONObject acc = acc(r);
            long today = Store.startOfDay(0);
            double income = 0, amount = 0;
            int orders = 0, uv = 0;
            for (JSONObject in : list(acc, "incomes")) if (in.getLongValue("created_at") >= today) income += in.getDoubleValue("shouru");
            for (JSONObject o : list(acc, "orders")) {
                if (o.getLongValue("created_at") >= today) {
                    orders++;
                    amount += balance(st, o);
                }
            }
            for (Object v : acc.getJSONArray("visits")) if (((Number) v).longValue() >= today) uv++;
            JSONObject sales = obj("noPayment", 0, "inbound", 0, "unConfirmed", 0, "refund", 0);
            for (JSONObject o : list(acc, "orders")) {
                if (sales.containsKey(o.getString("status"))) sales.put(o.getString("status"), sales.getIntValue(o.getString("status")) + 1);
            }
            return obj("preview", Store.DOMAIN_SUFFIX + acc.getString("preview"),
                    "storeInfo", obj("storeDomain", acc.getString("domain"), "storeImg", acc.getString("store_img"),
                            "storeName", acc.getString("store_name")),
                    "brokerage", obj("UV", uv, "todayAmount", round(amount), "todayIncome", round(income), "todayOrder", orders),
                    "salesOrder", sales);
        });

        // ---- goods
        s.route(SHOPS + "product/list", r -> {
            JSONObject acc = acc(r);
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject g : sortedGoods(s, acc, r.get("orderBy"))) {
                JSONObject p = st.product(g.getString("product_id"));
                if (!p.getString("title").contains(r.get("productTitle"))) continue;
                out.add(obj("product_Id", p.getString("product_id"), "supper_del", p.getBooleanValue("supper_del"), "img", p.getString("img"),
                        "title", p.getString("title"), "price", p.getDoubleValue("price"), "brokerage", p.getDoubleValue("brokerage"),
                        "sale", p.getIntValue("sale"), "stock", p.getIntValue("stock"), "share", p.getIntValue("share"),
                        "is_hot", g.getBooleanValue("is_hot"), "is_top", g.getBooleanValue("is_top")));
            }
            return page(r, out, "pageSize", "products");
        });
        s.route(SHOPS + "product/share", r -> {
            onSale(st, acc(r), r.get("product_id"));
            JSONObject p = st.product(r.get("product_id"));
            p.put("share", p.getIntValue("share") + 1);
            return "" + p.getIntValue("share");
        });
        s.route(PORTAL + "product/selectaddgoods", r -> {
            JSONObject acc = acc(r);
            List<JSONObject> all = new ArrayList<JSONObject>();
            for (Object o : st.catalogue) {
                JSONObject p = (JSONObject) o;
                if (p.getIntValue("supplier_id") != acc.getIntValue("supplier_id") || p.getBooleanValue("supper_del")) continue;
                if (!r.get("all").equals("1") && st.goodsEntry(acc, p.getString("product_id")) != null) continue;
                if (p.getString("title").contains(r.get("productTitle"))) all.add(p);
            }
            sort(all, r.get("orderBy"), null);
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject p : all) {
                out.add(obj("product_Id", p.getString("product_id"), "img", p.getString("img"), "title", p.getString("title"),
                        "price", p.getDoubleValue("price"), "brokerage", p.getDoubleValue("brokerage")));
            }
            return page(r, out, "pageSize", "products");
        });
        s.route(PSS + "product/detail", r -> {
            JSONObject acc = acc(r);
            JSONObject p = product(st, r.get("product_id"));
            JSONObject g = st.goodsEntry(acc, r.get("product_id"));
            JSONObject c = r.get("category_id").isEmpty() ? null : st.category(acc, r.get("category_id"));
            return obj("title", p.getString("title"), "area", p.getString("area"), "imgs", p.getJSONArray("imgs"),
                    "brokerage", p.getDoubleValue("brokerage"), "price", p.getDoubleValue("price"),
                    "purchase_price", p.getDoubleValue("purchase_price"), "sale", p.getIntValue("sale"), "is_up", g != null,
                    "is_hot", g != null && g.getBooleanValue("is_hot"),
                    "in_category", c != null && c.getJSONArray("products").contains(r.get("product_id")));
        });
        s.route(PSS + "product/add", r -> {
            JSONObject acc = acc(r);
            JSONObject p = product(st, r.get("product_id"));
            if (p.getBooleanValue("supper_del")) throw new Fail("该商品已被供应商下架");
            if (st.goodsEntry(acc, r.get("product_id")) != null) throw new Fail("商品已售卖");
            acc.getJSONArray("goods").add(obj("product_id", r.get("product_id"), "is_hot", false, "is_top", false));
            return obj("message", "售卖成功,商品已加入店铺");
        });
        s.route(PS + "product/imgDetail", r -> {
            JSONObject p = product(st, r.get("product_id"));
            StringBuilder b = new StringBuilder();
            for (Object img : p.getJSONArray("imgs")) b.append("<img src=\"").append(img).append("\"/>");
            return StubServer.html(p.getString("title") + " 图文详情", b.toString());
        });
        s.route(PS + "product/specification", r -> {
            JSONObject p = product(st, r.get("product_id"));
            return StubServer.html(p.getString("title") + " 参数", "<p>产地: " + StubServer.esc(p.getString("area")) + "</p><p>"
                    + StubServer.esc(p.getString("spec")) + "</p><p>库存: " + p.getIntValue("stock") + "</p>");
        });
        s.route(PS + "product/saleService", r -> {
            JSONObject p = product(st, r.get("product_id"));
            return StubServer.html(p.getString("title") + " 售后", "<p>" + StubServer.esc(p.getString("service")) + "</p>");
        });
        s.route(API + "product/delete", r -> {
            JSONObject acc = acc(r);
            acc.getJSONArray("goods").remove(onSale(st, acc, r.get("product_id")));
            for (JSONObject c : list(acc, "categories")) c.getJSONArray("products").remove(r.get("product_id"));
            return obj("message", "删除成功");
        });
        s.route(API + "product/toTop", r -> {
            onSale(st, acc(r), r.get("product_id")).put("is_top", true);
            return obj("message", "置顶成功");
        });
        s.route(API + "product/toHot", r -> {
            onSale(st, acc(r), r.get("product_id")).put("is_hot", true);
            return obj("message", "设置热销成功");
        });

        // ---- categories
        s.route(STORE + "storeManage/getCategoryList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : list(acc(r), "categories")) {
                out.add(obj("id", c.getString("id"), "name", c.getString("name"), "is_appear", c.getString("is_appear"),
                        "style_id", c.getString("style_id")));
            }
            if (out.isEmpty()) throw new Fail("暂无分类信息");
            return obj("list", out);
        });
        s.route(STORE + "storeManage/storeCategoryAdd", r -> {
            JSONObject acc = acc(r);
            String name = r.get("name").trim();
            if (name.isEmpty()) throw new Fail("分类名称不能为空");
            int id = 0;
            for (JSONObject c : list(acc, "categories")) {
                if (c.getString("name").equals(name)) throw new Fail("该分类已存在");
                id = Math.max(id, c.getIntValue("id"));
            }
            acc.getJSONArray("categories").add(obj("id", "" + (id + 1), "name", name, "is_appear", "1", "style_id", "1",
                    "products", new JSONArray()));
            return obj("category_id", id + 1);
        });
        s.route(PSS + "StoreManage/categoryProductList", r -> {
            JSONObject c = category(st, acc(r), r.get("category_id"));
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (Object id : c.getJSONArray("products")) {
                JSONObject p = st.product((String) id);
                out.add(obj("product_id", id, "product_name", p.getString("title"), "price", StubServer.money(p.getDoubleValue("price")),
                        "yongjin", StubServer.money(p.getDoubleValue("brokerage")), "sale", "" + p.getIntValue("sale"),
                        "stock_num", "" + p.getIntValue("stock"), "share_num", "" + p.getIntValue("share"), "img", p.getString("img"),
                        "supper_del", p.getBooleanValue("supper_del") ? "1" : "0"));
            }
            return page(r, out, "page_size", "list");
        });
        s.route(PSS + "StoreManage/categoryHideOrShow", r -> {
            JSONObject c = category(st, acc(r), r.get("category_id"));
            if (!r.get("is_appear").equals("0") && !r.get("is_appear").equals("1")) throw new Fail("参数错误");
            c.put("is_appear", r.get("is_appear"));
            return obj("category_id", c.getIntValue("id"), "is_appear", c.getIntValue("is_appear"));
        });
        s.route(PSS + "storeManage/delCategoryById", r -> {
            JSONObject acc = acc(r);
            acc.getJSONArray("categories").remove(category(st, acc, r.get("category_id")));
            return "删除成功";
        });
        s.route(PSS + "CatProManage/delCategoryProduct", r -> {
            JSONObject c = category(st, acc(r), r.get("category_id"));
            if (!c.getJSONArray("products").remove(r.get("product_id"))) throw new Fail("该商品不在此分类中");
            return "删除成功";
        });
        s.route(PSS + "CatProManage/addToCategory", r -> {
            JSONObject c = category(st, acc(r), r.get("category_id"));
            product(st, r.get("product_id"));
            if (c.getJSONArray("products").contains(r.get("product_id"))) throw new Fail("商品已加入到该分类");
            c.getJSONArray("products").add(r.get("product_id"));
            return obj("insert_id", c.getJSONArray("products").size(), "message", "已加入分类「" + c.getString("name") + "」");
        });
        s.route(STORE + "storeManage/categoryStyle", r -> {
            JSONObject c = category(st, acc(r), r.get("category_id"));
            if (!r.get("style_id").matches("[123]")) throw new Fail("样式不存在");
            c.put("style_id", r.get("style_id"));
            return obj("category_id", c.getIntValue("id"), "style_id", c.getIntValue("style_id"));
        });

        // ---- shop
        s.route(PSS + "StoreManage/storeInfo", r -> {
            JSONObject acc = acc(r);
            return obj("category_count", acc.getJSONArray("categories").size(), "domain", acc.getString("domain"),
                    "store_name", acc.getString("store_name"), "tel", acc.getString("tel"), "weixin_no", acc.getString("weixin_no"),
                    "store_img", acc.getString("store_img"));
        });
        s.route("https://upload.shop.example/kissy_upload_json.php", r -> {
            JSONObject acc = acc(r);
            byte[] img = StubServer.part(r, "imgFile");
            if (img == null || img.length == 0) {
                return new Raw(400, "application/json; charset=UTF-8", "{\"error\":1,\"message\":\"没有上传文件\"}".getBytes("UTF-8"));
            }
            String name = (st.uploads.size() + 1) + ".jpg";
            st.uploads.put(name, img);
            String url = "http://upload.shop.example/uploads/" + name;
            acc.put("store_img", url);
            return StubServer.json(obj("error", 0, "url", url));
        });
        s.route(SHOPMALL + "StoreManage/storeNameEdit", r -> {
            String name = r.get("storeName").trim();
            if (name.isEmpty()) throw new Fail("店铺名称不能为空");
            acc(r).put("store_name", name);
            return obj("storeName", name);
        });
        s.route(SHOPMALL + "StoreManage/storeDomainEdit", r -> {
            String domain = r.get("storeDomain").trim().toLowerCase();
            if (!domain.matches("[a-z0-9][a-z0-9-]*")) throw new Fail("个性域名只能包含字母、数字和-");
            JSONObject owner = st.accountByHost(domain + Store.DOMAIN_SUFFIX);
            if (owner != null && owner != acc(r)) throw new Fail("该域名已被占用");
            acc(r).put("domain", domain);
            return obj("storeDomain", domain);
        });
        s.route(SHOPMALL + "StoreManage/weixinNoEdit", r -> {
            acc(r).put("weixin_no", r.get("weixin_no").trim());
            return obj("weixin_no", r.get("weixin_no").trim());
        });
        s.route(SHOPMALL + "bank/sendSmsCode", r -> {
            acc(r);
            st.sendCode(mobile(r.get("phone")));
            return obj("message", "验证码已发送,请注意查收");
        });
        s.route(SHOPMALL + "storeManage/storeTelEdit", r -> {
            JSONObject acc = acc(r);
            checkCode(st, mobile(r.get("storeTel")), r.get("code"));
            acc.put("tel", r.get("storeTel"));
            return "修改成功";
        });

        // ---- orders
        s.route(PSS + "order/list", r -> {
            List<JSONObject> orders = list(acc(r), "orders");
            Collections.sort(orders, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.getLongValue("created_at"), a.getLongValue("created_at"));
                }
            });
            String q = r.get("searchContent").trim();
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject o : orders) {
                if (!r.get("status").isEmpty() && !r.get("status").equals(o.getString("status"))) continue;
                boolean hit = q.isEmpty() || o.getString("invoiceid").contains(q) || o.getString("shop_name").contains(q);
                for (Object item : o.getJSONArray("products")) {
                    hit |= st.product(((JSONObject) item).getString("productId")).getString("title").contains(q);
                }
                if (!hit) continue;
                out.add(obj("invoiceid", o.getString("invoiceid"), "name", o.getString("shop_name"), "status", o.getString("status"),
                        "chineseStatus", chinese(o.getString("status")), "balance", balance(st, o),
                        "products", orderProducts(st, acc(r), o)));
            }
            return page(r, out, "pageSize", "order");
        });
        s.route(SHOPS + "order/orderDesc", r -> {
            JSONObject acc = acc(r);
            for (JSONObject o : list(acc, "orders")) {
                if (!o.getString("invoiceid").equals(r.get("invoiceid"))) continue;
                JSONObject ex = o.getJSONObject("express");
                JSONObject express = ex == null || o.getString("status").equals("noPayment")
                        ? obj("info", "暂无物流信息", "date", "", "more", false)
                        : obj("info", ex.getString("info"), "date", String.format("%tF %<tR", ex.getLongValue("time") * 1000),
                        "more", ex.getBooleanValue("more"));
                return obj("addressInfo", o.getJSONObject("address"), "expressInfo", express,
                        "orderInfo", obj("invoiceId", o.getString("invoiceid"), "shopName", o.getString("shop_name"),
                                "chineseStatus", chinese(o.getString("status")), "status", o.getString("status"),
                                "freight", o.getDoubleValue("freight"), "full_cut", o.getDoubleValue("full_cut"),
                                "balance", balance(st, o), "products", orderProducts(st, acc, o)));
            }
            throw new Fail("订单不存在");
        });

        // ---- commission
        s.route(PSS + "brokerage/index", r -> {
            JSONObject acc = acc(r);
            double sum = 0, unsettled = 0, ing = 0, ed = 0;
            for (JSONObject in : list(acc, "incomes")) {
                sum += in.getDoubleValue("shouru");
                if (!in.getBooleanValue("settled")) unsettled += in.getDoubleValue("shouru");
            }
            for (JSONObject w : list(acc, "withdraws")) {
                if (w.getString("status").equals("ing")) ing += w.getDoubleValue("money");
                else ed += w.getDoubleValue("money");
            }
            return obj("balance", round(sum - unsettled - ing - ed), "sum_money", round(sum), "remain_formed", round(unsettled),
                    "withdraw_ing", round(ing), "withdraw_ed", round(ed));
        });
        s.route(PORTAL + "brokerage/brokerage_image", r -> {
            JSONObject acc = acc(r);
            int month = intParam(r, "month", 0);
            if (month != 1 && month != 3 && month != 6 && month != 12) throw new Fail("参数错误");
            JSONArray points = new JSONArray();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Store.startOfDay(0) * 1000);
            if (month >= 6) c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, month < 6 ? -month : 1 - month);
            long end = Store.now();
            while (c.getTimeInMillis() / 1000 <= end) {
                long from = c.getTimeInMillis() / 1000;
                c.add(month < 6 ? Calendar.DAY_OF_MONTH : Calendar.MONTH, 1);
                long to = c.getTimeInMillis() / 1000;
                double income = 0;
                for (JSONObject in : list(acc, "incomes")) {
                    long t = in.getLongValue("created_at");
                    if (t >= from && t < to) income += in.getDoubleValue("shouru");
                }
                points.add(obj("date", (int) from, "income", round(income)));
            }
            return obj("list", points);
        });
        Handler income = r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject in : recent(r, list(acc(r), "incomes"), "created_at")) {
                out.add(obj("id", in.getString("id"), "created_at", in.getString("created_at"), "shouru", in.getDoubleValue("shouru"),
                        "lirun", in.getString("lirun"), "type", in.getString("type"), "num", in.getString("num"), "price", in.getString("price")));
            }
            return page(r, out, "pageSize", "list");
        };
        s.route(PORTAL + "brokerage/income", income);
        s.route(PSS + "brokerage/income", income);
        Handler withdraw = r -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject w : recent(r, list(acc(r), "withdraws"), "createtime")) {
                out.add(obj("id", w.getString("id"), "createtime", w.getString("createtime"), "money", w.getString("money"),
                        "card", w.getString("card"), "status", w.getString("status")));
            }
            return page(r, out, "pageSize", "list");
        };
        s.route(PORTAL + "brokerage/withdraw", withdraw);
        s.route(PSS + "brokerage/withdraw", withdraw);

        // ---- bank cards
        s.route(PSS + "bank/cardList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : list(acc(r), "cards")) {
                JSONObject bank = st.bank(c.getString("bank_id"));
                String card = c.getString("card");
                JSONObject row = obj("id", c.getString("id"), "bank_name", bank.getString("bank_name"),
                        "card", card.substring(card.length() - 4), "logo", bank.getString("logo"), "is_default", c.getBooleanValue("is_default"));
                out.add(c.getBooleanValue("is_default") ? 0 : out.size(), row);
            }
            return obj("list", out);
        });
        s.route(PSS + "bank/getBankList", r -> {
            acc(r);
            JSONArray out = new JSONArray();
            for (Object o : st.banks) {
                JSONObject b = (JSONObject) o;
                if (b.getString("bank_name").contains(r.get("search").trim())) {
                    out.add(obj("id", b.getString("id"), "bank_name", b.getString("bank_name"), "logo", b.getString("logo")));
                }
            }
            return obj("list", out);
        });
        s.route(PSS + "bank/addBankCard", r -> {
            JSONObject acc = acc(r);
            if (r.get("name").trim().isEmpty()) throw new Fail("请输入持卡人姓名!");
            if (!r.get("card").matches("\\d{16,19}")) throw new Fail("请输入正确的银行卡号!");
            if (st.bank(r.get("cardtype")) == null) throw new Fail("请选择银行!");
            int id = 0;
            for (JSONObject c : list(acc, "cards")) {
                if (c.getString("card").equals(r.get("card"))) throw new Fail("该银行卡已绑定");
                id = Math.max(id, c.getIntValue("id"));
            }
            acc.getJSONArray("cards").add(obj("id", "" + (id + 1), "bank_id", r.get("cardtype"), "card", r.get("card"),
                    "name", r.get("name").trim(), "is_default", acc.getJSONArray("cards").isEmpty()));
            return obj("message", "添加银行卡成功");
        });
        s.route(PSS + "bank/is_default", r -> {
            JSONObject acc = acc(r);
            JSONObject card = card(acc, r.get("id"));
            if (card.getBooleanValue("is_default")) throw new Fail("默认银行卡不支持该操作!");
            for (JSONObject c : list(acc, "cards")) c.put("is_default", c == card);
            return obj("messgae", "设置成功");
        });
        s.route(PSS + "bank/remove_card", r -> {
            JSONObject acc = acc(r);
            JSONObject card = card(acc, r.get("id"));
            if (card.getBooleanValue("is_default")) throw new Fail("默认银行卡不支持解绑!");
            acc.getJSONArray("cards").remove(card);
            return obj("messgae", "解绑成功");
        });

        // ---- settings
        s.route(SHOPS + "user/logout", r -> {
            acc(r);
            st.tokens.remove(r.get("token"));
            return "已退出登录";
        });
        s.route(SHOPS + "user/updatePassword", r -> {
            JSONObject acc = acc(r);
            if (!acc.getString("password").equals(r.get("oldPassword"))) throw new Fail("旧密码错误");
            if (r.get("newPassword").trim().isEmpty()) throw new Fail("新密码不能为空");
            acc.put("password", r.get("newPassword"));
            return obj("messgae", "密码修改成功");
        });
        s.route(SHOPS + "user/checkPwd", r -> {
            if (!acc(r).getString("password").equals(r.get("password"))) throw new Fail("密码错误");
            return "验证通过";
        });
        s.route(API + "user/newPhone", r -> {
            acc(r);
            newPhone(st, r.get("phone"));
            return "手机号码可用";
        });
        s.route(SHOPS + "user/getNewPhoneCode", r -> {
            acc(r);
            st.sendCode(newPhone(st, r.get("phone")));
            return "发送成功";
        });
        s.route(SHOPS + "user/updatePhone", r -> {
            JSONObject acc = acc(r);
            checkCode(st, newPhone(st, r.get("phone")), r.get("captcha"));
            acc.put("phone", r.get("phone"));
            return "修改成功";
        });

        // ---- share, feedback, about
        s.route(PSS + "store/share", r -> obj("download_url", st.downloadUrl, "invitation_code", acc(r).getString("invitation_code")));
        s.route(PS + "about/policy", r -> StubServer.html("邀请规则",
                "<p>把您的邀请码分享给好友,好友注册开店后,您可获得相应奖励。</p><p>当前邀请码以“分享赚钱”页面显示为准。</p>"));
        s.route(SHOPS + "user/feedback", r -> {
            JSONObject acc = acc(r);
            if (r.get("content").trim().isEmpty()) throw new Fail("反馈内容不能为空");
            st.feedback.add(r.get("content").trim());
            System.out.println("[stub-server] feedback from account " + acc.getIntValue("id") + ": " + r.get("content").trim());
            return "提交成功";
        });
        s.route(SHOP + "about/features", r -> StubServer.html("功能介绍",
                "<ul><li>一键开店,供应商商品直接售卖</li><li>订单、佣金、提现随时查看</li><li>店铺与商品分享到微信、QQ、微博</li></ul>"));
        s.route(SHOP + "about/termsOfService", r -> StubServer.html("服务条款",
                "<p>使用本软件即表示您同意遵守平台的店铺经营规范与佣金结算规则。</p>"));
    }

    // ---- helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject acc(Req r) {
        if (r.acc == null) throw new Fail("登录已过期,请重新登录", 401);
        return r.acc;
    }

    static List<JSONObject> list(JSONObject acc, String key) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (Object o : acc.getJSONArray(key)) l.add((JSONObject) o);
        return l;
    }

    static JSONObject user(JSONObject acc) {
        return obj("id", acc.getIntValue("id"), "phone", acc.getString("phone"), "store_img", acc.getString("store_img"),
                "store_name", acc.getString("store_name"));
    }

    static String mobile(String phone) {
        if (!phone.trim().matches("1\\d{10}")) throw new Fail("请输入正确的手机号!");
        return phone.trim();
    }

    static String newPhone(Store st, String phone) {
        if (st.account(mobile(phone)) != null) throw new Fail("该手机号已被注册");
        return phone.trim();
    }

    static void checkCode(Store st, String phone, String code) {
        if (code.isEmpty() || !code.equals(st.lastCode(phone))) throw new Fail("验证码错误");
    }

    static JSONObject supplier(Store st, String code) {
        JSONObject s = st.supplierByCode(code.trim());
        if (s == null) throw new Fail("邀请码不存在");
        return s;
    }

    static JSONObject product(Store st, String id) {
        JSONObject p = st.product(id);
        if (p == null) throw new Fail("商品不存在");
        return p;
    }

    static JSONObject onSale(Store st, JSONObject acc, String id) {
        JSONObject g = st.goodsEntry(acc, id);
        if (g == null) throw new Fail("店铺中没有该商品");
        return g;
    }

    static JSONObject category(Store st, JSONObject acc, String id) {
        JSONObject c = st.category(acc, id);
        if (c == null) throw new Fail("分类不存在");
        return c;
    }

    static JSONObject card(JSONObject acc, String id) {
        for (JSONObject c : list(acc, "cards")) if (c.getString("id").equals(id)) return c;
        throw new Fail("银行卡不存在");
    }

    /** The shop's goods entries in the order orderBy asks for. */
    static List<JSONObject> sortedGoods(StubServer s, JSONObject acc, String orderBy) {
        List<JSONObject> goods = list(acc, "goods");
        Collections.reverse(goods); // newest added first
        sort(goods, orderBy, s.store);
        return goods;
    }

    /**
     * Sorts by GoodsHeadView's orderBy: synthesize (top, then hot, else kept order), price_/sale_/brokerage_ asc|desc.
     * Items are catalogue products, or shop goods entries when st is given.
     */
    static void sort(List<JSONObject> items, final String orderBy, final Store st) {
        final int dir = orderBy.endsWith("_desc") ? -1 : 1;
        final String key = orderBy.contains("_") ? orderBy.substring(0, orderBy.indexOf('_')) : "";
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                if (key.equals("price") || key.equals("sale") || key.equals("brokerage")) {
                    JSONObject pa = st == null ? a : st.product(a.getString("product_id"));
                    JSONObject pb = st == null ? b : st.product(b.getString("product_id"));
                    return dir * Double.compare(pa.getDoubleValue(key), pb.getDoubleValue(key));
                }
                if (st == null) return 0;
                int top = Boolean.compare(b.getBooleanValue("is_top"), a.getBooleanValue("is_top"));
                return top != 0 ? top : Boolean.compare(b.getBooleanValue("is_hot"), a.getBooleanValue("is_hot"));
            }
        });
    }

    /** One page of items (page from 1, size from sizeKey) as {page, totalPage, <listKey>}. */
    static JSONObject page(Req r, List<JSONObject> all, String sizeKey, String listKey) {
        int page = Math.max(1, intParam(r, "page", 1));
        int size = intParam(r, sizeKey, 10);
        if (size <= 0) size = 10;
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
        return obj("page", page, "totalPage", (all.size() + size - 1) / size, listKey, items);
    }

    static int intParam(Req r, String key, int def) {
        if (r.get(key).trim().isEmpty()) return def;
        try {
            return Integer.parseInt(r.get(key).trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数错误");
        }
    }

    /** Records newest first, limited to the last `month` months when month is given. */
    static List<JSONObject> recent(Req r, List<JSONObject> records, final String timeKey) {
        int month = intParam(r, "month", 0);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -month);
        long from = month > 0 ? c.getTimeInMillis() / 1000 : 0;
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : records) if (o.getLongValue(timeKey) >= from) out.add(o);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue(timeKey), a.getLongValue(timeKey));
            }
        });
        return out;
    }

    static String chinese(String status) {
        switch (status) {
            case "noPayment": return "待付款";
            case "inbound": return "待收货";
            case "unConfirmed": return "待确认";
            case "refund": return "退款中";
            default: return "已完成";
        }
    }

    static JSONArray orderProducts(Store st, JSONObject acc, JSONObject order) {
        JSONArray out = new JSONArray();
        for (Object o : order.getJSONArray("products")) {
            JSONObject item = (JSONObject) o;
            JSONObject p = st.product(item.getString("productId"));
            JSONObject g = st.goodsEntry(acc, p.getString("product_id"));
            out.add(obj("productId", p.getString("product_id"), "title", p.getString("title"), "img", p.getString("img"),
                    "num", item.getIntValue("num"), "price", p.getDoubleValue("price"), "brokerage", p.getDoubleValue("brokerage"),
                    "isHot", g != null && g.getBooleanValue("is_hot")));
        }
        return out;
    }

    /** Goods total + freight - full cut. */
    static double balance(Store st, JSONObject order) {
        double sum = order.getDoubleValue("freight") - order.getDoubleValue("full_cut");
        for (Object o : order.getJSONArray("products")) {
            JSONObject item = (JSONObject) o;
            sum += st.product(item.getString("productId")).getDoubleValue("price") * item.getIntValue("num");
        }
        return round(sum);
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }
}
