/*
 * Holds the client's server addresses as string constants and builds request URLs with parameters
 * by plain string concatenation. Every API route travels in the single r= query parameter of
 * API_BASE_URL. Route segments therefore follow "r=api/", and each extra parameter is joined with
 * "&" rather than a second "?". Two builders, buildCategoryUrl and buildItemUrl, read the level,
 * user id and store id from SpUtils storage through the given Context; the others take every value
 * as an argument. Each argument appears as Java's string conversion renders it, so an int 5
 * becomes "5" and a null String becomes "null".
 */
package com.solsano.mlyx.constant;

import android.content.Context;

import com.solsano.mlyx.util.SpUtils;

/**
 * API接口url
 */

public class ApiUrls {

    /**
     * Root for most endpoints; because the route sits in the query string, "order/" + "create"
     * yields a URL ending in "index.php?r=api/order/create".
     */
    public static final String API_BASE_URL = "https://api.v1.mall.example/index.php?r=api/";

    /**
     * Root for the payment scripts and the item option route, which are reached under orange/
     * rather than through the api/ route of API_BASE_URL.
     */
    public static final String ORANGE_BASE_URL = "https://api.v1.mall.example/orange/";

    /**
     * Prefix for the order routes below; ORDER_TIMELINE_URL, for instance, is API_BASE_URL
     * followed by "order/order-time-line".
     */
    public static final String ORDER_URL = API_BASE_URL + "order/";
    public static final String ALIPAY_PAYMENT_URL = ORANGE_BASE_URL + "paymentalipay.php";
    public static final String WECHAT_PAYMENT_URL = ORANGE_BASE_URL + "paymentwechat.php";
    public static final String CREATE_ORDER_URL = ORDER_URL + "create";
    public static final String CREATE_ORDER_V2_URL = ORDER_URL + "create-v2";
    public static final String ORDER_LIST_URL = ORDER_URL + "list";
    public static final String ORDER_TIMELINE_URL = ORDER_URL + "order-time-line";
    public static final String STORE_URL = API_BASE_URL + "store/";
    public static final String ITEM_URL = API_BASE_URL + "item/";
    public static final String OFTEN_BUY_URL = ITEM_URL + "often-buy";
    /**
     * Carries its own r= parameter under ORANGE_BASE_URL, separate from the api/ route.
     */
    public static final String ITEM_OPTION_URL = ORANGE_BASE_URL + "index.php?r=item/option";

    /**
     * The %2F is an already percent-encoded slash inside the r= value, so the route in the query
     * reads us/view.
     */
    public static final String SERVICE_AGREEMENT_URL = "https://www.mall.example/frontend/index.php?r=us%2Fview&slug=service-agreement";

    public static final String TECH_URL = "https://www.mall.example/frontend/index.php?r=us%2Fview&slug=tech";

    /**
     * No trailing slash here, because buildStreamUrl appends "/index" itself.
     */
    public static final String STREAM_URL = API_BASE_URL + "stream";
    /**
     * Ends in "/" so the action names below append directly, e.g. BANNER_URL ends in
     * "config/banner".
     */
    public static final String CONFIG_URL = API_BASE_URL + "config/";
    public static final String BANNER_URL = CONFIG_URL + "banner";
    public static final String NOTICE_URL = CONFIG_URL + "notice";
    public static final String BUTTON_URL = CONFIG_URL + "button";
    public static final String GRIP_URL = CONFIG_URL + "grip";
    public static final String INIT_URL = CONFIG_URL + "init";
    public static final String FEEDBACK_URL = CONFIG_URL + "feedback";

    /**
     * Shared segment placed between API_BASE_URL and each sign-in action name.
     */
    public static final String SIGN_IN_PATH = "sign-in/";
    public static final String LOGIN_URL = API_BASE_URL + SIGN_IN_PATH + "login";
    public static final String SIGN_IN_INDEX_URL = API_BASE_URL + SIGN_IN_PATH + "index";
    public static final String SIGNUP_URL = API_BASE_URL + SIGN_IN_PATH + "signup";
    public static final String ACTIVATE_BY_PHONE_URL = API_BASE_URL + SIGN_IN_PATH + "activation-by-phone";
    /**
     * Ends with "&" so buildResetBySmsUrl can append "phone_number=..." without adding its own
     * separator.
     */
    public static final String RESET_BY_SMS_URL = API_BASE_URL + SIGN_IN_PATH + "reset-by-sms&";
    public static String QINIU_TOKEN_URL = API_BASE_URL + SIGN_IN_PATH + "qiniu-token";
    public static String UPDATE_PROFILE_URL = API_BASE_URL + SIGN_IN_PATH + "update-profile";

    public static final String CATEGORY_URL = API_BASE_URL + "category/index";
    public static final String CART_BATCH_URL = API_BASE_URL + "cart/batch-both";
    public static final String CART_UPDATE_URL = API_BASE_URL + "cart/update";
    public static final String CART_DELETE_URL = API_BASE_URL + "cart/delete";

    public static final String CREATE_ADDRESS_URL=API_BASE_URL + "user-shipping-address/create";
    public static final String UPDATE_ADDRESS_URL=API_BASE_URL + "user-shipping-address/update";
    public static final String SET_DEFAULT_ADDRESS_URL=API_BASE_URL + "user-shipping-address/set-default";
    public static final String DELETE_ADDRESS_URL=API_BASE_URL + "user-shipping-address/delete";

    public static String UPDATE_ORDER_STATUS_URL=API_BASE_URL + "order/update-status";
    public static String PAYMENT_CALLBACK_URL=API_BASE_URL + "order/payment-callback";

    /**
     * Example: buildStreamUrl(100, 3, 10, "42") gives API_BASE_URL +
     * "stream/index&client_type=100&store_id_default=3&level=10&user_id=42".
     */
    public static String buildStreamUrl(int clientType, int storeId, int level, String userId) {
        String replaceUrl = STREAM_URL + "/index&client_type=" + clientType +
                "&store_id_default=" + storeId +
                "&level=" + level +
                "&user_id=" + userId;
        return replaceUrl;
    }

    /**
     * Route and parameter join as "config/interval&store_id=" plus the id, so storeId 7 ends the
     * URL in "&store_id=7".
     */
    public static String buildConfigIntervalUrl(int storeId) {
        String replaceUrl = CONFIG_URL + "interval" + "&store_id=" + storeId;
        return replaceUrl;
    }

    /**
     * Parameters are written in the order user_id, server_version, time_stamp, client_version,
     * which differs from the argument order; the strings go in unchanged, so callers pass them
     * already formatted.
     */
    public static String buildConfigInitUrl(String userId, String clientVersion, String serverVersion, String timeStamp) {
        String replaceUrl = INIT_URL + "&user_id=" + userId +
                "&server_version=" + serverVersion + "&time_stamp=" + timeStamp + "&client_version=" + clientVersion;
        return replaceUrl;
    }

    /**
     * Yields the reset-by-sms route followed by "phone_number=<phone>&type=repasswd"; only the
     * phone number varies.
     */
    public static String buildResetBySmsUrl(String phoneNumber){
        String replaceUrl = RESET_BY_SMS_URL + "phone_number=" + phoneNumber + "&type=repasswd";
        return replaceUrl;
    }

    /**
     * Returns the same fixed route string on every call; no parameters are added to the URL.
     */
    public static String buildResetPasswdUrl(){
        String replaceUrl = API_BASE_URL + SIGN_IN_PATH + "reset-passwd-by-phone";
        return replaceUrl;

    }

    /**
     * Level falls back to LevelCodes.LEVEL_10 when none is stored, and the user id falls back to
     * an empty string.
     */
    public static String buildCategoryUrl(Context context, int clientType) {
        int level = (int) SpUtils.get(context, "level", AppConstants.LevelCodes.LEVEL_10);
        // Client type 100 takes the store id from getStoreIdDefault; any other value takes it from
        // getStoreIdDefaultB.
        String replaceUrl = CATEGORY_URL + "&client_type=" + clientType +
                "&store_id_default=" + (clientType == 100 ? SpUtils.getStoreIdDefault(context) : SpUtils.getStoreIdDefaultB(context)) +
                "&level=" + level +
                "&user_id=" + SpUtils.get(context, "user_id", "");

        return replaceUrl;
    }

    /**
     * Cart listing for one buyer, e.g. buyerId "42" ends the URL with "cart/index&buyer_id=42".
     */
    public static String buildCartUrl(String buyerId) {
        String replaceUrl = API_BASE_URL + "cart/index" + "&buyer_id=" + buyerId;

        return replaceUrl;
    }

    /**
     * is_default is sent as the given int, so the caller chooses the flag value.
     */
    public static String buildDefaultAddressUrl(String userId, int is_default) {

        String replaceUrl = API_BASE_URL + "user-shipping-address/get-defaultget&user_id=" + userId + "&is_default=" + is_default;
        return replaceUrl;
    }

    public static String buildDeleteAddressUrl(int addressId) {

        String replaceUrl = API_BASE_URL + "user-shipping-address/delete&user_shipping_address_id=" + addressId;
        return replaceUrl;
    }

    /**
     * The format=point parameter is fixed; only the buyer id varies.
     */
    public static String buildPointUrl(String user_id) {
        String replaceUrl = API_BASE_URL + "order/point-by-person&buyer_id=" + user_id + "&format=point";
        return replaceUrl;
    }

    public static String buildPromotionUrl(String buyerId) {
        String replaceUrl = API_BASE_URL + "order" + "/promotion&buyer_id=" + buyerId;
        return replaceUrl;
    }

    public static String buildOrderDetailsUrl(int  orderId) {
        String replaceUrl = API_BASE_URL + "order/details&order_id=" + orderId;
        return replaceUrl;
    }

    public static String buildShipFeeUrl(String buyerId, int client_type) {
        String replaceUrl = API_BASE_URL + "order/ship-fee-v1&buyer_id=" + buyerId + "&client_type=" + client_type;
        return replaceUrl;
    }

    /**
     * Example: orderId 5 and buyerId "42" give a URL ending in
     * "order/markend-delete&order_id=5&buyer_id=42".
     */
    public static String buildMarkEndDeleteUrl(int orderId, String buyerId) {
        String replaceUrl = API_BASE_URL + "order/markend-delete&order_id=" + orderId + "&buyer_id=" + buyerId;
        return replaceUrl;
    }

    /**
     * Coordinates go through Java's double-to-string conversion, so 116.4 appears as "116.4";
     * store_id is written before client_type, the reverse of the argument order.
     */
    public static String buildStoreUrl(int typeId, double lon, double lat, int clientType, int storeId) {
        String replaceUrl = ApiUrls.STORE_URL + "index" + "&type_id=" + typeId + "&longitude=" + lon +
                "&latitude=" + lat + "&store_id=" + storeId + "&client_type=" + clientType;
        return replaceUrl;
    }

    /**
     * Same parameters as buildStoreUrl; only the route segment differs, "store_default" instead of
     * "index".
     */
    public static String buildDefaultStoreUrl(int typeId, double lon, double lat, int clientType, int storeId) {
        String replaceUrl = ApiUrls.STORE_URL + "store_default" + "&type_id=" + typeId + "&longitude=" + lon +
                "&latitude=" + lat + "&store_id=" + storeId + "&client_type=" + clientType;
        return replaceUrl;
    }

    /**
     * Client type comes from the stored "user_type", defaulting to LevelCodes.LEVEL_100, and level
     * defaults to LEVEL_10; unlike buildCategoryUrl, the store id always comes from
     * getStoreIdDefault whatever the client type.
     */
    public static String buildItemUrl(Context context, int categoryId, int child) {
        int clientType = (int) SpUtils.get(context, "user_type", AppConstants.LevelCodes.LEVEL_100);
        int level = (int) SpUtils.get(context, "level", AppConstants.LevelCodes.LEVEL_10);
        String replaceUrl = ApiUrls.ITEM_URL + "index" + "&category_id=" + categoryId + "&client_type=" + clientType +
                "&store_id_default=" + SpUtils.getStoreIdDefault(context) +
                "&level=" + level +
                "&user_id=" + SpUtils.get(context, "user_id", "") +
                "&child=" + child;
        return replaceUrl;
    }

    /**
     * user_id is written before level here, the reverse of buildStreamUrl.
     */
    public static String buildHotWordsUrl(int limit, int clientType, int storeId, int level, String userId) {
        String replaceUrl = ApiUrls.ITEM_URL + "hot-words&limit=" + limit + "&client_type=" + clientType +
                "&store_id_default=" + storeId +
                "&user_id=" + userId +
                "&level=" + level;
        return replaceUrl;
    }

    /**
     * Same parameter list as buildSearchUrl, differing only in the suggest route.
     */
    public static String buildSuggestUrl(String keyword, String schema, int clientType, int storeId, int level, String userId) {
        String replaceUrl = ApiUrls.ITEM_URL + "suggest&keyword=" + keyword +
                "&schema=" + schema +
                "&client_type=" + clientType +
                "&store_id_default=" + storeId +
                "&user_id=" + userId +
                "&level=" + level;
        return replaceUrl;
    }

    /**
     * Example: keyword "milk", schema "s", client type 100, store 3, level 10, user "42" give a
     * URL ending in
     * "item/search&keyword=milk&schema=s&client_type=100&store_id_default=3&user_id=42&level=10".
     */
    public static String buildSearchUrl(String keyword, String schema, int clientType, int storeId, int level, String userId) {
        String replaceUrl = ApiUrls.ITEM_URL + "search&keyword=" + keyword +
                "&schema=" + schema +
                "&client_type=" + clientType +
                "&store_id_default=" + storeId +
                "&user_id=" + userId +
                "&level=" + level;
        return replaceUrl;
    }
}
