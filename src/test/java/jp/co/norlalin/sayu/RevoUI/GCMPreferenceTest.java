/*
 * A saved registration id reads back as saved. Once app_ver_code holds another value, 99 here, the
 * read returns an empty string and deletes gcm_reg_id.
 */
package jp.co.norlalin.sayu.RevoUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMPreferenceTest {

    @Test
    public void theIdIsDroppedWhenTheVersionCodeChanged() {
        Context context = RuntimeEnvironment.getApplication();
        GCMPreference.setRegistrationId(context, "id1");
        assertEquals("id1", GCMPreference.getRegistrationId(context));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the next read sees the changed version code.
        prefs.edit().putLong("app_ver_code", 99).commit();
        assertEquals("", GCMPreference.getRegistrationId(context));
        assertFalse(prefs.contains("gcm_reg_id"));
    }
}
