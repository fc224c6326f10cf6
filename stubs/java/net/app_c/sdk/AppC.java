// STAND-IN for the AppC SDK (an item store with billing); not AppC's code. It answers unpaid:
// the store has nothing to buy, so tickets come only from addItemCount.
package net.app_c.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppC {

    public enum API { ITEM_STORE }

    public interface OnStartedListener {
        void onStarted(boolean result);
    }

    public interface OnItemStoreViewListener {
        void onClosedView();
    }

    private static Context context;
    private static OnItemStoreViewListener itemStoreViewListener;
    private OnStartedListener startedListener;

    public AppC(Activity activity) {
        context = activity.getApplicationContext();
    }

    public AppC setOnStartedListener(OnStartedListener listener) {
        startedListener = listener;
        return this;
    }

    public AppC on(API api) {
        return this;
    }

    public AppC setMediaKey(String mediaKey) {
        return this;
    }

    public AppC start() {
        if (startedListener != null) {
            startedListener.onStarted(true);
        }
        return this;
    }

    public void setOnItemStoreViewListener(OnItemStoreViewListener listener) {
        itemStoreViewListener = listener;
    }

    // The store's record of this install: its inquiry key and item counts.
    private static SharedPreferences store() {
        return context.getSharedPreferences("appc_item_store", Context.MODE_PRIVATE);
    }

    // Made once per install.
    public static synchronized String getInquiryKey() {
        String key = store().getString("inquiry_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            store().edit().putString("inquiry_key", key).commit();
        }
        return key;
    }

    public static class ItemStore_2 {

        // Nothing to buy: the store closes at once.
        public static void openItemStore() {
            if (itemStoreViewListener != null) {
                itemStoreViewListener.onClosedView();
            }
        }

        public static int getItemCount(String itemId) {
            return store().getInt("item_" + itemId, 0);
        }

        public static synchronized void addItemCount(String itemId, int count) {
            store().edit().putInt("item_" + itemId, getItemCount(itemId) + count).commit();
        }
    }
}
