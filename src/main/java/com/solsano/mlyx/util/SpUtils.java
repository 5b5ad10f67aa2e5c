/*
 * Wraps one private SharedPreferences file, named by shareData, with read and write helpers. The
 * generic put and get pick the typed SharedPreferences call from the runtime class of the value or
 * default. The named helpers read and write fixed keys such as user id, user type, the two default
 * store ids, the store title, guide and tip flags, and a start/end time pair. Writes through put,
 * remove and clear go through EditorApplier, which prefers apply and falls back to commit; the
 * named setters call apply directly.
 */
package com.solsano.mlyx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class SpUtils {
	
	/**
	 * Of these key constants, only closeBusinessClient is read or written inside this class.
	 */
	public static final String businessStatus = "business_status";
	
	public static final String businessStatusTips = "business_status_tips";
	
	public static final String toBBusinessTips = "toB_business_tips";
	
	public static final String keyInit400 = "key_init_400";
	
	public static final String closeBusinessClient = "close_business_client";
	
	/**
	 * This is the file name that every method here opens, always in MODE_PRIVATE.
	 */
	public final static String shareData = "share_data";
	public static final String cacheStamp = "cache_stamp";
	
	/**
	 * The constructor is public but throws, so any instantiation fails at runtime and only the
	 * static members are usable.
	 */
	public SpUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * The runtime type of object picks the typed putter. Any other type, such as Double or a Set,
	 * is stored as its toString() text, so put(ctx, "k", 3.5d) stores the String "3.5". A null
	 * object reaches the else branch and throws NullPointerException.
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// A later get on this key must use a String default, because SharedPreferences throws
			// ClassCastException when the stored type differs from the getter's type.
			editor.putString(key, object.toString());
		}
		EditorApplier.applyEditor(editor);
	}
	
	/**
	 * The type of defValue decides which getter runs, so it must match the stored type; for
	 * example, get(ctx, "user_type", 100) calls getInt and returns a boxed Integer. A null default
	 * or an unsupported type such as Double returns null without reading. Callers cast the
	 * returned Object themselves.
	 */
	public static Object get(Context context, String key, Object defValue) {
		SharedPreferences preferences = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		if (defValue instanceof String) {
			return preferences.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return preferences.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return preferences.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return preferences.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return preferences.getLong(key, (Long) defValue);
		}
		return null;
	}
	
	public static void remove(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(key);
		EditorApplier.applyEditor(editor);
	}
	
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		EditorApplier.applyEditor(editor);
	}
	
	public static boolean contains(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		return sp.contains(key);
	}
	
	/** Uses Editor.apply() when available, falling back to commit(). */
	private static class EditorApplier {
		/**
		 * This is resolved once, when EditorApplier is first used. It is null if Editor has no
		 * public apply method, and then every write goes through commit.
		 */
		private static final Method applyMethod = findApplyMethod();
		
		private static Method findApplyMethod() {
			try {
				Class<Editor> cls = Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				
			}
			return null;
		}
		
		/**
		 * Reflection failures are caught and fall through to commit(), so the edit is still
		 * written. After a successful invoke the method returns early, so commit is not also run.
		 */
		public static void applyEditor(Editor editor) {
			try {
				if (null != applyMethod) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (InvocationTargetException unused) {
				
			} catch (IllegalAccessException unused) {
				
			} catch (IllegalArgumentException ignored) {
			}
			
			editor.commit();
		}
	}
	
	/**
	 * Returns every entry in the store, with each value in the type it was saved as.
	 */
	public static Map<String, ?> getAll(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		return preferences.getAll();
	}
	
	/**
	 * The whole set is written under the closeBusinessClient key and replaces any set stored
	 * earlier.
	 */
	public static void setCloseBusinessClient(Context context, Set<String> set) {
		context.getSharedPreferences(shareData, Context.MODE_PRIVATE)
				.edit()
				.putStringSet(closeBusinessClient, set)
				.apply();
	}
	
	public static Set<String> getCloseBusinessClient(Context context) {
		// Returns null when no set has been stored.
		return context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE).getStringSet(closeBusinessClient, null);
	}
	
	/**
	 * The user counts as logged in when user_id is a non-empty string. A missing key yields the ""
	 * default and so false. Every call also writes a log line.
	 */
	public static boolean isLoggedIn(Context context) {
		String userid = (String) get(context, "user_id", "");
		org.xutils.common.util.LogUtil.e("是否登录：" + !"".equals(userid));
		return !"".equals(userid);
	}
	
	public static String getUserId(Context context) {
		return (String) get(context, "user_id", "");
	}
	
	public static int getUserType(Context context) {
		// The cast unboxes the Integer that get returns. The default is 100 when user_type is
		// absent; if the key was stored as another type, getInt throws ClassCastException.
		return (int) get(context, "user_type", 100);
	}
	
	public static void setTimeGuide(Context context, boolean isGuide) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("time_guide", isGuide);
		editor.apply();
	}
	
	public static boolean isTimeGuide(Context context) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		return sp.getBoolean("time_guide", false);
	}
	
	/**
	 * The A and B default store ids use separate keys, store_id_default and store_id_default_B,
	 * and each getter returns 0 when its key is unset.
	 */
	public static void setStoreIdDefault(Context context, int storeId) {
		
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("store_id_default", storeId);
		editor.apply();
		
		org.xutils.common.util.LogUtil.e("设置展示店铺 ：" + storeId);
	}
	
	public static int getStoreIdDefault(Context context) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		return sp.getInt("store_id_default", 0);
	}
	
	public static void setStoreTitleDefault(Context context, String title) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("store_title_default", title);
		editor.apply();
	}
	
	public static String getStoreTitleDefault(Context context) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		// A fixed default title is returned until setStoreTitleDefault has stored one.
		return sp.getString("store_title_default", "示例商店");
	}
	
	public static void setDeliveryTip(Context context, boolean isTip) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("deliveryTip", isTip);
		editor.apply();
	}
	
	public static boolean isDeliveryTip(Context context) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		return sp.getBoolean("deliveryTip", false);
	}
	
	/**
	 * The start and end times are independent strings with no format check; each getter returns
	 * null until it is set.
	 */
	public static void setWsStartTime(Context context, String time) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("ws_start_time", time);
		editor.apply();
	}
	
	public static String getWsStartTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		return sp.getString("ws_start_time", null);
	}
	
	public static void setWsEndTime(Context context, String time) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("ws_end_time", time);
		editor.apply();
	}
	
	public static String getWsEndTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		return sp.getString("ws_end_time", null);
	}
	
	/**
	 * This is the B counterpart of setStoreIdDefault and logs the same message.
	 */
	public static void setStoreIdDefaultB(Context context, int storeId) {
		
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("store_id_default_B", storeId);
		editor.apply();
		
		org.xutils.common.util.LogUtil.e("设置展示店铺 ：" + storeId);
	}
	
	public static int getStoreIdDefaultB(Context context) {
		SharedPreferences sp = context.getSharedPreferences(shareData,
				Context.MODE_PRIVATE);
		return sp.getInt("store_id_default_B", 0);
	}
	
};
