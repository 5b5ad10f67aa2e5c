// Replacement for the shop's backend server, which can't be had: HTML pages (goods pages with the android.* JavaScript contract, static and article pages, profile) and images.
package shopserver;

import shopserver.ShopServer.Reply;
import shopserver.ShopServer.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import static shopserver.ShopState.i;
import static shopserver.ShopState.map;
import static shopserver.ShopState.s;

final class WebPages {
    private final ShopState st;

    private WebPages(ShopServer server) {
        this.st = server.state();
    }

    static void register(ShopServer s) {
        WebPages w = new WebPages(s);
        s.route("orange/item/option", w::item);
        s.route("frontend/us/view", w::page);
        s.route("frontend/user/view", w::profile);
        s.route("site/index", w::home);
        s.route("img/*", w::image);
        s.route("uploads/*", w::image);
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String doc(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "<script>" + script + "</script></body></html>";
    }

    /** getattrprice(n): '3' shares, anything else reports the sku; info(t) shares (WebViewActivity). */
    private static final String CONTRACT =
            "function getattrprice(n){var a=window.android;if(!sku)return null;if(String(n)=='3'){var d={imgurl:sku.imgurl,title:sku.title,"
            + "standard_value:sku.standard_value,description:sku.description};if(a)a.share(JSON.stringify(d));return d;}"
            + "if(a)a.getShopSkuInfo(JSON.stringify(sku));return sku;}"
            + "function info(t){var d=sku?{imgurl:sku.imgurl,title:sku.title,description:sku.description}:share;"
            + "if(window.android)window.android.share(JSON.stringify(d));return d;}";

    private Reply item(Req q) {
        Map<String, Object> it = null;
        String barcode = q.p("item_barcode");
        for (Map<String, Object> x : st.items.values())
            if (barcode.isEmpty() ? i(x, "item_id") == q.pInt("item_id", -1) : s(x, "barcode").equals(barcode)) it = x;
        if (it == null || (!q.p("sku_id").isEmpty() && q.pInt("sku_id", -1) != i(it, "sku_id")))
            return Reply.html(404, doc("商品不存在", "<h1>商品不存在</h1><p>没有找到" + esc(barcode.isEmpty() ? "该商品" : "条码 " + barcode + " 对应的商品") + "</p>",
                    "var sku=null,share={};" + CONTRACT));
        Map<String, Object> store = st.store(i(it, "store_id"));
        Map<String, Object> sku = map("sku_id", s(it, "sku_id"), "item_id", s(it, "item_id"), "price", s(it, "price"), "title", s(it, "title"),
                "store_id", s(it, "store_id"), "imgurl", st.image(it), "description", s(it, "description"), "standard_value", s(it, "standard"),
                "store_title", s(store, "title"), "stock", i(it, "stock"), "type", i(it, "type"), "price_original", s(it, "price_original"),
                "barcode", s(it, "barcode"));
        StringBuilder b = new StringBuilder();
        for (String img : st.images(it)) b.append("<img src=\"").append(esc(img)).append("\" style=\"width:100%\">");
        b.append("<h1 id=\"title\">").append(esc(s(it, "title"))).append("</h1>")
                .append("<p id=\"price\">￥").append(esc(s(it, "price"))).append(" <del>￥").append(esc(s(it, "price_original"))).append("</del></p>")
                .append("<p id=\"standard\">规格：").append(esc(s(it, "standard"))).append("</p>")
                .append("<p id=\"description\">").append(esc(s(it, "description"))).append("</p>")
                .append("<p id=\"store\">").append(esc(s(store, "title"))).append(" 营业时间 ").append(esc(s(store, "shop_hours"))).append("</p>")
                .append("<p id=\"stock\">库存：").append(i(it, "stock")).append("</p>")
                .append(i(it, "type") == 200 ? "<p id=\"tob\">" + esc(s(st.config, "toB_business_tips")) + "</p>" : "");
        return Reply.html(200, doc(s(it, "title"), b.toString(), "var sku=" + ShopState.GSON.toJson(sku) + ",share=null;" + CONTRACT));
    }

    private Reply page(Req q) {
        Map<String, Object> p = st.pages.get(q.p("slug"));
        if (p == null) return Reply.html(404, doc("页面不存在", "<h1>页面不存在</h1>", "var sku=null,share={};" + CONTRACT));
        int views = st.pageViews.merge(s(p, "slug"), 1, Integer::sum);
        String body = "<h1>" + esc(s(p, "title")) + "</h1>" + (s(p, "image").isEmpty() ? "" : "<img src=\"" + esc(s(p, "image")) + "\" style=\"width:100%\">")
                + (s(p, "start_at").isEmpty() ? "" : "<p>时间：" + esc(s(p, "start_at")) + "　地点：" + esc(s(p, "place")) + "</p>")
                + "<p>" + esc(s(p, "body")) + "</p><p class=\"views\">浏览 " + views + "</p>";
        Map<String, Object> share = map("imgurl", s(p, "image"), "title", s(p, "title"), "description", s(p, "body"));
        return Reply.html(200, doc(s(p, "title"), body, "var sku=null,share=" + ShopState.GSON.toJson(share) + ";" + CONTRACT));
    }

    private Reply profile(Req q) {
        Map<String, Object> u = q.cookieUser();
        String body = u == null || i(u, "id") != q.pInt("id", -1) ? "<h1>请先登录</h1>"
                : "<h1>" + esc(s(u, "nickname")) + "</h1><img src=\"" + esc(s(u, "avatar")) + "\" width=\"96\"><p>手机：" + esc(s(u, "phone_number"))
                + "</p><p>可用积分：" + i(u, "points") + "</p>";
        return Reply.html(200, doc("个人主页", body, "var sku=null,share={title:'美乐优选'};" + CONTRACT));
    }

    private Reply home(Req q) {
        StringBuilder b = new StringBuilder("<h1>美乐优选</h1><ul>");
        for (Map<String, Object> it : st.items.values())
            b.append("<li><a href=\"").append(esc(st.itemUrl(it))).append("\">").append(esc(s(it, "title"))).append(" ￥").append(esc(s(it, "price"))).append("</a></li>");
        return Reply.html(200, doc("美乐优选", b + "</ul>", "var sku=null,share={title:'美乐优选',imgurl:'',description:'社区生鲜超市'};" + CONTRACT));
    }

    /** A small solid-colour PNG per image path. */
    private Reply image(Req q) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(q.path.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
