/*
 * Caches the push registration id in the default shared preferences, together with the app version
 * code it was obtained under. setRegistrationId stores the pair. Reading it after an app update
 * removes both keys and returns an empty string, so the caller registers again.
 */
package jp.co.norlalin.sayu.RevoUI;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.norlalin.sayu.Util;

public class GCMPreference {

    private static final String PROPERTY_GCM_REG_ID     = "gcm_reg_id";
    private static final String PROPERTY_APP_VER_CODE   = "app_ver_code";

    static String getRegistrationId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long ver_code = prefs.getLong(PROPERTY_APP_VER_CODE, 0);
        // An empty string means there is no usable id, either because none was stored or because
        // it belongs to another app version.
        String reg_id = "";

        // アプリケーションのバージョンに変化があることを確認する。
        if (Util.getVersionCode(context) != ver_code) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PROPERTY_APP_VER_CODE);
            editor.remove(PROPERTY_GCM_REG_ID);
            // commit writes synchronously, so the next read already sees the cleared keys.
            editor.commit();
        }
        else {
            reg_id = prefs.getString(PROPERTY_GCM_REG_ID, "");
        }

        return reg_id;
    }

    static void setRegistrationId(Context context, String reg_id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        long ver_code =  Util.getVersionCode(context);
        editor.putLong(PROPERTY_APP_VER_CODE, ver_code);
        editor.putString(PROPERTY_GCM_REG_ID, reg_id);
        editor.commit();
    }
}
