/*
 * Holds one shopping cart line, a goods SKU with its price, quantity, store and selection state,
 * as stored in the SHOPPING_CART table by ShoppingCartDao. Plain fields are read and written
 * through getters and setters, with two exceptions: getGoods_preferential_cost falls back on
 * price, and equals identifies a line by goods_id plus suk_id only.
 */
package com.solsano.mlyx.db;

/**
 *购物车本地数据库Entity
 */
/**
 * Entity mapped to table "SHOPPING_CART".
 */
public class ShoppingCart {

    //id
    private Long id;
    //商品id
    private String goods_id;
    //商品分类
    private String goods_category;
    //预览图
    private String preview_page;
    //商品标题
    private String goods_title;
    //商品副标题
    private String goods_details;
    //优惠后价格
    private String goods_preferential_cost;
    //原价
    private String goods_original_cost;
    //商品图片
    private String goods_imgUrl;
    //商品规格
    private String goods_product_standard;
    //商品是否被选中
    private boolean goods_select;
    //商品数量
    private Integer goods_number;
    /**
     * 商品类型1普通商品/2为秒杀商品/3为预售商品
     * */
    private Integer goods_type;
    /**
     * 该sku库存id
     * */
    private int suk_id;
    /**
     * sku价格
     * */
    private String price;
    /**
     * 运费
     * */
    private String freight;
    /**
     * 商品店铺id
     * */
    private int goods_store_id;
    /**
     *商品店铺名称
     */
    private String goods_store_title;
    /**
     * 当前购物车下对应商品的购物车id_服务器
     * */
    private int cart_id;
    /**
     * 该商品sku库存量,不可低于0,相当于最大购买量
     * */
    private Integer stock;
    /**
     * 最低消费
     */
    private String min_consumption;
    /**
     * 店铺营业时间
     */
    private String store_business_time;


    /**
     * Leaves id null, so inserting lets the database assign one; the int fields start at 0 and
     * goods_select at false, which is what their NOT NULL columns receive if never set.
     */
    public ShoppingCart() {
    }

    public ShoppingCart(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the table's column order, which ShoppingCartDao.readEntity relies on
     * when it passes cursor values by position.
     */
    public ShoppingCart(Long id, String goods_id, String goods_category, String preview_page, String goods_title, String goods_details, String goods_preferential_cost, String goods_original_cost, String goods_imgUrl, String goods_product_standard, boolean goods_select, Integer goods_number, Integer goods_type, int suk_id, String price, String freight, int goods_store_id, String goods_store_title, int cart_id, Integer stock, String min_consumption, String store_business_time) {
        this.id = id;
        this.goods_id = goods_id;
        this.goods_category = goods_category;
        this.preview_page = preview_page;
        this.goods_title = goods_title;
        this.goods_details = goods_details;
        this.goods_preferential_cost = goods_preferential_cost;
        this.goods_original_cost = goods_original_cost;
        this.goods_imgUrl = goods_imgUrl;
        this.goods_product_standard = goods_product_standard;
        this.goods_select = goods_select;
        this.goods_number = goods_number;
        this.goods_type = goods_type;
        this.suk_id = suk_id;
        this.price = price;
        this.freight = freight;
        this.goods_store_id = goods_store_id;
        this.goods_store_title = goods_store_title;
        this.cart_id = cart_id;
        this.stock = stock;
        this.min_consumption = min_consumption;
        this.store_business_time = store_business_time;
    }

    public Long getId() {
        // Null until the entity is inserted, when ShoppingCartDao.updateKeyAfterInsert sets it to
        // the new row id.
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_category() {
        return goods_category;
    }

    public void setGoods_category(String goods_category) {
        this.goods_category = goods_category;
    }

    public String getPreview_page() {
        return preview_page;
    }

    public void setPreview_page(String preview_page) {
        this.preview_page = preview_page;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public void setGoods_title(String goods_title) {
        this.goods_title = goods_title;
    }

    public String getGoods_details() {
        return goods_details;
    }

    public void setGoods_details(String goods_details) {
        this.goods_details = goods_details;
    }

    public String getGoods_preferential_cost() {
        // When price is set it wins over the stored preferential cost, so a line with price "9.90"
        // and goods_preferential_cost "12.00" returns "9.90". ShoppingCartDao binds this getter's
        // result, so saving also writes price into the GOODS_PREFERENTIAL_COST column; the raw
        // field is returned only when price is null.
        return price != null ? price : goods_preferential_cost;
    }

    public void setGoods_preferential_cost(String goods_preferential_cost) {
        // While price is non-null, setting this has no visible effect on the getter.
        this.goods_preferential_cost = goods_preferential_cost;
    }

    public String getGoods_original_cost() {
        return goods_original_cost;
    }

    public void setGoods_original_cost(String goods_original_cost) {
        this.goods_original_cost = goods_original_cost;
    }

    public String getGoods_imgUrl() {
        return goods_imgUrl;
    }

    public void setGoods_imgUrl(String goods_imgUrl) {
        this.goods_imgUrl = goods_imgUrl;
    }

    public String getGoods_product_standard() {
        return goods_product_standard;
    }

    public void setGoods_product_standard(String goods_product_standard) {
        this.goods_product_standard = goods_product_standard;
    }

    /**
     * Persisted as 1 or 0; the DAO reads any nonzero value back as true.
     */
    public boolean getGoods_select() {
        return goods_select;
    }

    public void setGoods_select(boolean goods_select) {
        this.goods_select = goods_select;
    }

    public Integer getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(Integer goods_number) {
        // Nullable, unlike suk_id and the other int fields: a null quantity is stored as SQL NULL
        // rather than 0.
        this.goods_number = goods_number;
    }

    public Integer getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(Integer goods_type) {
        this.goods_type = goods_type;
    }

    public int getSuk_id() {
        // A plain int, so an unset SKU id reads as 0 and is saved as 0.
        return suk_id;
    }

    public void setSuk_id(int suk_id) {
        this.suk_id = suk_id;
    }

    /**
     * Also consulted by getGoods_preferential_cost, so setting a price changes that getter's
     * result too.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public int getGoods_store_id() {
        return goods_store_id;
    }

    public void setGoods_store_id(int goods_store_id) {
        this.goods_store_id = goods_store_id;
    }

    public String getGoods_store_title() {
        return goods_store_title;
    }

    public void setGoods_store_title(String goods_store_title) {
        this.goods_store_title = goods_store_title;
    }

    public int getCart_id() {
        return cart_id;
    }

    public void setCart_id(int cart_id) {
        this.cart_id = cart_id;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public String getMin_consumption() {
        return min_consumption;
    }

    public void setMin_consumption(String min_consumption) {
        this.min_consumption = min_consumption;
    }

    public String getStore_business_time() {
        return store_business_time;
    }

    public void setStore_business_time(String store_business_time) {
        this.store_business_time = store_business_time;
    }

    @Override
    public boolean equals(Object o) {
        // Checks identity first, then an exact class match, so an instance of a subclass never
        // equals a ShoppingCart.
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        ShoppingCart that = (ShoppingCart) o;
        // Only the SKU pair counts: two lines with the same goods_id and suk_id are equal even if
        // their id, cart_id or goods_number differ, so list contains, indexOf and remove match on
        // that pair. goods_id on this object must be non-null, as its NOT NULL column also
        // requires.
        return suk_id == that.suk_id && goods_id.equals(that.goods_id);
    }
}
