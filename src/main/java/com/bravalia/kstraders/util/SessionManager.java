/*
 * Saves and reads the delivery fee as text in the app's private "kstraders" preferences; reading
 * before any save gives "0.0".
 */
package com.bravalia.kstraders.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences("kstraders", Context.MODE_PRIVATE);
    }

    public void deliveryFee(String deliveryFee) {
        pref.edit().putString("delivery_fee", deliveryFee).apply();
    }

    public String deliveryFee() {
        return pref.getString("delivery_fee", "0.0");
    }
}
