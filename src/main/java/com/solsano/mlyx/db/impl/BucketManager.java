/*
 * Keeps the app's local shopping cart table, reached through the DAO session from the application,
 * in step with a remote cart API called through HttpTask. Local reads can group rows by store id
 * into StoreCartsBean objects that carry a per-store item count and a total for selected lines.
 * Uploads send local rows as indexed "Cart[k][...]" form fields. On success, saveCarts writes the
 * server's cart ids back onto matching local rows that still have id 0. getUserCarts goes the
 * other way: it replaces the whole local table with the server's items, sets
 * AppConstants.cartCount and posts MainEvent(1) on the default EventBus. The one Context given to
 * the constructor serves the DAO lookup, preference reads, dialogs, toasts and requests.
 */
package com.solsano.mlyx.db.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.android.volley.Request;
import com.solsano.mlyx.R;
import com.solsano.mlyx.app.LuoApplication;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.constant.AppConstants;
import com.solsano.mlyx.db.ShoppingCart;
import com.solsano.mlyx.db.ShoppingCartDao;
import com.solsano.mlyx.domain.StoreCartsBean;
import com.solsano.mlyx.event.MainEvent;
import com.solsano.mlyx.network.HttpTask;
import com.solsano.mlyx.network.ResultListener;
import com.solsano.mlyx.util.DecimalUtils;
import com.solsano.mlyx.util.SpUtils;
import com.solsano.mlyx.util.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.common.util.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BucketManager {

    /**
     * Taken once from the application's DAO session in the constructor; every query and write here
     * goes through it except getCartCount, which queries the database directly.
     */
    private ShoppingCartDao dao;

    private Context context;

    public BucketManager(Context context) {
        this.context = context;
        dao = LuoApplication.getDaoSession(context).getShoppingCartDao();
    }

    public ShoppingCart findByGoodsID(String id) {
       return dao.queryBuilder().where(ShoppingCartDao.Properties.Goods_id.eq(id)).build().unique();
    }

    /**
     * Matches on both goods id and sku id. When several rows match, only the last one in list
     * order is kept: each earlier row has its server count set to 0 and is then deleted locally.
     * Example: matches A, B, C leave only C, which is returned; no match returns null.
     */
    public ShoppingCart findByGoodsID(String id, int suk_id) {
        List<ShoppingCart> goods =  dao.queryBuilder().where(ShoppingCartDao.Properties.Goods_id.eq(id)).where(ShoppingCartDao.Properties.Suk_id.eq(suk_id)).build().list();
        if(goods==null) return null;
        if(goods.size()==1) return goods.get(0);
        if(goods.size()>1){
            for(int i = 0;i<goods.size();i++) {
                if (i == (goods.size() - 1)) return goods.get(i);
                // The server request is asynchronous and its outcome is ignored, so the local
                // delete on the next line goes ahead whether or not the server accepts the change.
                updateCartNumber(goods.get(i).getCart_id(),0);
                delete(goods.get(i));
            }
            return null;
        }

       return null;
    }

    public List<ShoppingCart> loadAll() {
        return  dao.loadAll();
    }

    /**
     * 按店铺id 分组
     */
    public List<StoreCartsBean> loadAllByStore() {

        // The list from loadAll is sorted in place and then grouped; an empty table gives an empty
        // result.
        List<ShoppingCart> carts = loadAll();

        // Collections.sort is stable, so rows of the same store keep their load order within each
        // group.
        Collections.sort(carts, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByStoreId((ShoppingCart)o, (ShoppingCart)o2);
            }

            public int compareByStoreId(ShoppingCart o1, ShoppingCart o2) {
                int result=0;
                // Explicit comparisons return -1, 0 or 1 and avoid the overflow an int subtraction
                // could give on extreme ids.
                if(o1.getGoods_store_id()>o2.getGoods_store_id()){
                    result=1;
                }else if(o1.getGoods_store_id()<o2.getGoods_store_id()){
                    result=-1;
                }
                return result;

            }
        });

        // A TreeMap keyed by store id returns the groups in ascending store-id order. The first
        // row seen for a store supplies that group's title, business time, minimum consumption and
        // type.
        TreeMap<Integer, StoreCartsBean> treeMap=new TreeMap<Integer, StoreCartsBean>();
        for(ShoppingCart c:carts){
            StoreCartsBean storeCartsBean = treeMap.get(c.getGoods_store_id());
            if(storeCartsBean == null) {
                StoreCartsBean bean = new StoreCartsBean();
                bean.setStoreId(c.getGoods_store_id());
                bean.setStoreTitle(c.getGoods_store_title());
                bean.setStoreBusinessTime(c.getStore_business_time());
                // Starts from this row's quantity, and later rows add theirs, so storeCount is the
                // sum of quantities and not a row count. Example: rows with 2 and 3 give 5.
                bean.setStoreCount(c.getGoods_number());
                bean.setMinConsumption(c.getMin_consumption());
                bean.setType(c.getGoods_type());
                float total = 0.00f;
                // Each line is rounded to two decimals before it is summed. Example: 3 at "1.335"
                // gives 4.005, which rounds to about 4.01. A price that is not numeric throws
                // NumberFormatException.
                if(c.getGoods_select()) total = (float)DecimalUtils.roundToTwoDecimals(c.getGoods_number() * Float.parseFloat(c.getPrice()));
                bean.setStoreTotalPrice(total);
                List<ShoppingCart> storeCarts = new ArrayList<ShoppingCart>();
                storeCarts.add(c);
                bean.setCarts(storeCarts);
                treeMap.put(c.getGoods_store_id(),bean);
            } else {
                // Only selected rows add to the price total, but every row adds to storeCount and
                // joins the list. Example: selected 2 × "1.50" and unselected 1 × "9.00" give a
                // total of 3.00 and a count of 3.
                if(c.getGoods_select()){
                    float total = c.getGoods_number() * Float.parseFloat(c.getPrice());
                    total  = (float) DecimalUtils.roundToTwoDecimals(total);
                    // Each line is rounded before it is added; the running sum itself is not
                    // rounded again.
                    storeCartsBean.setStoreTotalPrice(storeCartsBean.getStoreTotalPrice() + total);
                }
                storeCartsBean.setStoreCount(storeCartsBean.getStoreCount() + c.getGoods_number());
                storeCartsBean.getCarts().add(c);

            }
        }

        return new ArrayList<StoreCartsBean>(treeMap.values());
    }

    public void insertOrReplace(ShoppingCart item) {
        dao.insertOrReplace(item);
    }

    public void insert(ShoppingCart item) {
        dao.insert(item);
    }

    /**
     * Writes all items in one transaction, replacing any row with the same key rather than failing
     * on it.
     */
    public void insertInTxAll( Iterable<ShoppingCart> items) {
        dao.insertOrReplaceInTx(items);
    }

    public void cleanCart() {
        dao.deleteAll();
    }

    /**
     * Counts rows, while getCartCount sums quantities; two rows with quantities 3 and 4 give 2
     * here and 7 there.
     */
    public long count() {
        return dao.queryBuilder().buildCount().count();
    }

    public void delete(ShoppingCart item) {
        LogUtil.e("item :"+ item);
        dao.delete(item);
    }

    public void deleteAll(Iterable<ShoppingCart> items) {
        dao.deleteInTx(items);
    }

    /**
     * Adds up the GOODS_NUMBER column of every SHOPPING_CART row with a raw query; an empty table
     * gives 0. The cursor is closed after the loop ends.
     */
    public int getCartCount() {
        int shopCartNumber = 0;
        Cursor cursor = LuoApplication.getDaoMaster(context).getDatabase().query("SHOPPING_CART", new String[]{"GOODS_NUMBER"},
                null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            shopCartNumber +=cursor.getInt(0);
        }
        cursor.close();
        return shopCartNumber;
    }

    public List<ShoppingCart> getSelectGoods() {
        return dao.queryBuilder().where(ShoppingCartDao.Properties.Goods_select.eq(true)).build().list();
    }

    /**
     * Selected rows of the given stores only, ordered by store id ascending so that rows of one
     * store come out together.
     */
    public List<ShoppingCart> getSelectGoods(List<Integer> storeIds) {
        return dao.queryBuilder().where(ShoppingCartDao.Properties.Goods_select.eq(true), ShoppingCartDao.Properties.Goods_store_id.in(storeIds)).orderAsc(ShoppingCartDao.Properties.Goods_store_id).build().list();
    }
    public List<ShoppingCart> getSelectGoods(int storeId) {
        return dao.queryBuilder().where(ShoppingCartDao.Properties.Goods_select.eq(true), ShoppingCartDao.Properties.Goods_store_id.eq(storeId)).orderAsc(ShoppingCartDao.Properties.Goods_store_id).build().list();
    }

    /**
     * Returns false and shows a dialog only when goodsType is 200 and userType is 100; every other pair
     * returns true without any UI.
     */
    public boolean checkTypeAndTips(int userType,int goodsType){
        if(goodsType==200 && userType==100){
            // The tip text comes from the stored preference, with the string resource used when
            // none is stored.
            String tips = (String) SpUtils.get(context, "toB_business_tips", context.getString(R.string._tips_user_type));
            new AlertDialog.Builder(context).setCancelable(true).setMessage(tips).setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The phone number is read from preferences when the button is tapped, not
                    // when the dialog is built.
                    String phone = (String) SpUtils.get(context, "key_init_400", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone));

                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the context is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            // show() does not block, so false is returned while the dialog is still on screen.
            return false;
        }
        return true;
    }

    /**
     * Uploads a single cart row as entry 0 of the same batch format postBucketInfoToService uses.
     * A row whose cart id is still 0 gets the server's id through saveCarts. The buyer id is read
     * from preferences and is empty when no user_id is stored.
     */
    public void creatCart(final ShoppingCart info){
        Map<String, String> params = new HashMap<>();
        params.put("Cart[0][cart_id]", info.getCart_id()+"");
        params.put("Cart[0][buyer_id]", (String) SpUtils.get(context,"user_id",""));
        params.put("Cart[0][item_id]", info.getGoods_id());
        params.put("Cart[0][unit_price]", info.getPrice());
        params.put("Cart[0][store_id]", info.getGoods_store_id()+"");
        params.put("Cart[0][count]", info.getGoods_number()+"");
        params.put("Cart[0][sku_id]", info.getSuk_id()+"");
        params.put("Cart[0][status]", "10");
        new HttpTask(context, null, Request.Method.POST,  ApiUrls.CART_BATCH_URL,params, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                saveCarts(result);
            }
            @Override
            public void onError(String result, int code) {
                LogUtil.e("error :"+result);
            }
            @Override
            public void onFailure(String result) {
                // onError only logs, while onFailure shows the failure text to the user.
                ToastUtils2.show(context, result);
            }
        }, false);
    }

    /**
     * For each returned item, finds the local row by item_id and sku_id and fills in cart_id only
     * when it is still 0, so ids that were already set are never overwritten. The lookup also
     * removes duplicate local rows, as findByGoodsID does. sku_id and cart_id must be numeric
     * strings; otherwise Integer.parseInt throws NumberFormatException, which propagates out
     * because only JSONException is caught.
     */
    private void saveCarts(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.optJSONArray("item")!=null&&jsonObject.optJSONArray("item").length()>0){
                JSONArray array= jsonObject.optJSONArray("item");
                for(int i = 0;i<array.length();i++){
                    String item_id = array.optJSONObject(i).optString("item_id");
                    String sku_id = array.optJSONObject(i).optString("sku_id");
                    String id = array.optJSONObject(i).optString("cart_id");
                    ShoppingCart cart = findByGoodsID(item_id,Integer.parseInt(sku_id));
                    if(cart!=null && cart.getCart_id()==0){
                        cart.setCart_id(Integer.parseInt(id));
                        insertOrReplace(cart);
                    }
                }
            }else{
                // When "item" is missing or empty, only the first message found under "_message"
                // is shown as a toast.
                JSONObject message = jsonObject.optJSONObject("_message");
                if(message!=null){
                    Iterator<String> sIterator = message.keys();
                    if(sIterator.hasNext()){
                        ToastUtils2.show(context,message.optString(sIterator.next()));
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e("Error :"+e);
        }
    }

    /**
     * @param number 减少到
     */
    public void updateCartNumber(final int cart_id, int number){
        Map<String, String> params = new HashMap<>();
        params.put("cart_id", String.valueOf(cart_id));
        params.put("count", String.valueOf(number));
        new HttpTask(context, null, Request.Method.POST, ApiUrls.CART_UPDATE_URL, params, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(String result, int code) {

            }

            @Override
            public void onFailure(String result) {

            }
        }, false);
    }

    /**
     * 购物车信息上传给服务器
     */
    public void postBucketInfoToService(){
        // Sends every local row, numbered k = 0, 1, 2… in load order. With an empty table the
        // parameter map stays empty but the request is still sent. The response is handled the
        // same way as in creatCart.
        Map<String, String> params = new HashMap<>();
        List<ShoppingCart> carts = loadAll();
        if(carts!=null && carts.size()>0) {
            for(int k = 0;k<carts.size();k++) {
                params.put("Cart["+k+"][cart_id]", carts.get(k).getCart_id()+"");
                params.put("Cart["+k+"][buyer_id]", (String) SpUtils.get(context,"user_id",""));
                params.put("Cart["+k+"][item_id]", carts.get(k).getGoods_id());
                params.put("Cart["+k+"][unit_price]", carts.get(k).getPrice());
                params.put("Cart["+k+"][store_id]", carts.get(k).getGoods_store_id()+"");
                params.put("Cart["+k+"][count]", carts.get(k).getGoods_number()+"");
                params.put("Cart["+k+"][sku_id]", carts.get(k).getSuk_id()+"");
                params.put("Cart["+k+"][status]", "10");
                LogUtil.e(carts.get(k) + "");

            }
        }
        new HttpTask(context, null, Request.Method.POST,  ApiUrls.CART_BATCH_URL,params, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                saveCarts(result);
            }
            @Override
            public void onError(String result, int code) {
                LogUtil.e("error :"+result);
            }
            @Override
            public void onFailure(String result) {
                ToastUtils2.show(context, result);
            }
        }, false);
    }

    public void getUserCarts(){
        // Falls back to "-1" as the user id when no user_id preference is stored.
        String url = ApiUrls.buildCartUrl((String) SpUtils.get(context,"user_id","-1"));
        new HttpTask(context, null, Request.Method.GET, url, null, null, new ResultListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // All rows are parsed into this list before the local table is touched, so
                    // parsing that fails partway leaves the existing cart unchanged.
                    final List<ShoppingCart> shoppingCarts = new ArrayList<ShoppingCart>();
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray array = jsonObject.optJSONArray("items");
                    if(array!=null && array.length()>0){

                        for(int i = 0;i<array.length();i++){
                            ShoppingCart cart = new ShoppingCart();
                            JSONObject object = array.optJSONObject(i);
                            // Each item needs a "sku" object: optJSONObject returns null when it
                            // is missing, and the next line then throws NullPointerException.
                            JSONObject sku = object.optJSONObject("sku");
                            cart.setGoods_title(sku.optString("item_sku_title"));
                            cart.setGoods_product_standard(sku.optString("symbol_value"));
                            cart.setGoods_number(object.optInt("count"));
                            // item_id is read as an int and stored as a string, matching the
                            // string goods id that findByGoodsID compares against.
                            cart.setGoods_id(String.valueOf(object.optInt("item_id")));
                            cart.setCart_id(object.optInt("cart_id"));
                            cart.setGoods_store_id(object.optInt("store_id"));
                            cart.setPrice(object.optString("unit_price"));
                            cart.setGoods_imgUrl(sku.optString("image_url"));
                            cart.setPreview_page(sku.optString("target_url"));
                            cart.setGoods_details(sku.optString("item_sku_title"));
                            cart.setGoods_store_title(sku.optString("store_title"));
                            cart.setGoods_category(String.valueOf(sku.optInt("category_id")));
                            cart.setGoods_select(false); //默认设置为false
                            cart.setFreight("0");
                            cart.setSuk_id(sku.optInt("sku_id"));
                            cart.setGoods_type(sku.optInt("type"));
                            cart.setStock(sku.optInt("stock"));
                            shoppingCarts.add(cart);
                        }
                        // The local table is cleared and then refilled, so local rows the server
                        // did not return are lost and the selection of every row resets. The clear
                        // and the insert run as separate steps, not as one transaction.
                        if(count() > 0) cleanCart();
                        insertInTxAll(new Iterable<ShoppingCart>() {
                            @Override
                            public Iterator<ShoppingCart> iterator() {
                                return shoppingCarts.iterator();
                            }
                        });
                        // cartCount is set to the total quantity, not to the number of rows.
                        AppConstants.cartCount = getCartCount();
                    }else{
                        // A missing or empty "items" array empties the local cart as well.
                        cleanCart();
                        AppConstants.cartCount = 0;
                    }
                    // Posted after either branch, but not after a JSONException; the empty onError
                    // and onFailure callbacks post nothing.
                    EventBus.getDefault().post(new MainEvent(1));
                } catch (JSONException e) {
                    LogUtil.e("Json 格式错误");
                }

            }

            @Override
            public void onError(String result, int code) {

            }

            @Override
            public void onFailure(String result) {

            }
        }, false);
    }

    /**
     * 判断是否在营业时间内 true:在营业时间内
     */
    public boolean isInBusinessHours(String start,String end){
        boolean inBusinessHours = false;
        // Used only to format the log lines below.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        Date now_time = calendar.getTime();
        LogUtil.e(" now Time : "+ format.format(now_time));

        int startHour = Integer.parseInt(start.split(":")[0]);
        int startMinute = Integer.parseInt(start.split(":")[1]);

        LogUtil.e("start hour : "+ startHour);
        LogUtil.e("start Minute : "+ startMinute);

        int endHour = Integer.parseInt(end.split(":")[0]);
        int endMinute = Integer.parseInt(end.split(":")[1]);

        LogUtil.e("end hour : "+ endHour);
        LogUtil.e("end Minute : "+ endMinute);

        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        calendar.set(Calendar.SECOND, 0);
        Date start_time=calendar.getTime();

        LogUtil.e(" start  --- Time : "+format.format(calendar.getTime()) );

        // Seconds stay 0 from the earlier set on the same Calendar, so the end time also falls on
        // a whole minute.
        calendar.set(Calendar.HOUR_OF_DAY,endHour);
        calendar.set(Calendar.MINUTE, endMinute);
        Date end_time=calendar.getTime();

        LogUtil.e(" end  --- Time : "+format.format(calendar.getTime()));

        // Hours that cross midnight (the end earlier in the day than the start) run from the start to the end of the next day.
        boolean overMidnight = end_time.getTime() < start_time.getTime();
        // Both bounds are exclusive, so exactly the start or end minute counts as closed. Example:
        // with 09:00–21:30, 12:00 is open. With 22:00–02:00, both 23:15 and 01:00 are open and
        // 03:00 is closed.
        if(overMidnight ? now_time.getTime() > start_time.getTime() || now_time.getTime() < end_time.getTime()
                : now_time.getTime() > start_time.getTime() && now_time.getTime() < end_time.getTime()){
            inBusinessHours =  true;
            LogUtil.e("在营业时间内");
        } else{
            inBusinessHours = false;
            LogUtil.e("不在营业时间内");
        }
        return  inBusinessHours;
    }
}
