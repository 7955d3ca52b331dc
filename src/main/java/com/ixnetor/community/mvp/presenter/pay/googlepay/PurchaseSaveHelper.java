/*
 * Keeps Google Play purchases that still await server verification in one process-wide map,
 * mirrored as JSON in SpUtils under PURCHASE_KEY. Every save or remove rewrites the whole stored
 * map. getAllPurchases reloads it from storage, drops entries older than seven days and returns
 * it; the constructor calls it once to seed the map.
 */
package com.ixnetor.community.mvp.presenter.pay.googlepay;

import com.google.gson.reflect.TypeToken;
import com.ixnetor.community.util.JsonUtils;
import com.ixnetor.community.util.SpUtils;
import com.ixnetor.community.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pay.googlepay.util.Purchase;

public class PurchaseSaveHelper {
    private static PurchaseSaveHelper mInstances;
    private Map<String, Purchase> purchaseMap = new HashMap<>();
    /**
     * Seven days in milliseconds, 604,800,000, which fits in int arithmetic before widening to
     * long.
     */
    private final long MAX_VALID_TIME = 7 * 24 * 60 * 60 * 1000;

    private PurchaseSaveHelper(){
        getAllPurchases();
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static PurchaseSaveHelper getInstances() {
        if (mInstances == null) {
            synchronized (PurchaseSaveHelper.class){
                if (mInstances == null){
                    mInstances = new PurchaseSaveHelper();
                }
            }

        }

        return mInstances;
    }
    private final String PURCHASE_KEY = "purchase_key";

    public void savePurchase(Purchase p) {
        // The key is purchase time followed by order id, so time 123 and id "A" give "123A".
        // removePurchase must build the same key.
        String key = p.getPurchaseTime()+p.getOrderId();
        purchaseMap.put(key, p);
        commitChange();
    }

    public void removePurchase(Purchase p) {
        String key = p.getPurchaseTime()+p.getOrderId();
        purchaseMap.remove(key);

        commitChange();
    }
    public Map<String, Purchase> getAllPurchases() {
        String json = SpUtils.getString(PURCHASE_KEY);
        if (StringUtils.isEmpty(json)){
            // With nothing stored, the in-memory map is left as it is and callers get null, not an
            // empty map.
            return null;
        }else {
            purchaseMap = JsonUtils.fromJson(new TypeToken<HashMap<String, Purchase>>(){}.getType(), json);
            // 去掉过期数据
            Iterator<String> iterator = purchaseMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Purchase purchase = purchaseMap.get(key);
                long current = System.currentTimeMillis();
                // A purchase made 8 days ago gives 691,200,000 ms, above the limit, so it is
                // dropped; the pruning reaches storage only at the next commitChange.
                if (current - purchase.getPurchaseTime() > MAX_VALID_TIME){
                    iterator.remove();
                }
            }

        }
        return purchaseMap;
    }

    public void commitChange(){
        SpUtils.putString(PURCHASE_KEY,JsonUtils.toJson(purchaseMap));
    }
}
