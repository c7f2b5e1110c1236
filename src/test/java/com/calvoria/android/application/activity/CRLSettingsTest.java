/*
 * Tests the CRL download settings screen, reached from the launcher through Settings. Timeouts are
 * entered in seconds and the maximum CRL size in kilobytes. On Save, the activity's settings
 * object holds them in milliseconds and bytes, and they are stored as strings in the "default"
 * SharedPreferences. Reopening the screen shows the converted values back in the entry units.
 * Blank or non-numeric input saves the defaults instead.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CRLSettingsTest
{
    /**
     * JUnit calls this after every test, whether it passed or failed.
     */
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * Settings, then "CRL", from the launcher.
     */
    private static CRLSettingsActivity openCRLSettings()
    {
        // Launcher row 6 opens Settings, and row 4 there opens the CRL screen; both are started
        // activities picked up by openStarted.
        clickRow(launcher(), 6);
        clickRow(openStarted(SettingsActivity.class), 4);

        return openStarted(CRLSettingsActivity.class);
    }

    /**
     * The generic findViewById lets the return type supply the cast to EditText.
     */
    private static EditText field(CRLSettingsActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void savesTheDownloadSettingsInMillisecondsAndBytes()
    {
        CRLSettingsActivity activity = openCRLSettings();
        // The defaults shown are 300 seconds for the total timeout and 1024 kilobytes for the
        // maximum size, with LDAP enabled.
        assertEquals("300", field(activity, R.id.crlSettingsTotalTimeout).getText().toString());
        assertEquals("1024", field(activity, R.id.crlSettingsMaxCRLSize).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.crlSettingsLDAPEnabled)).isChecked());

        field(activity, R.id.crlSettingsTotalTimeout).setText("120");
        field(activity, R.id.crlSettingsConnectTimeout).setText("10");
        field(activity, R.id.crlSettingsReadTimeout).setText("20");
        field(activity, R.id.crlSettingsMaxCRLSize).setText("512");
        ((CheckBox) activity.findViewById(R.id.crlSettingsHTTPEnabled)).setChecked(false);
        activity.findViewById(R.id.save_button).performClick();

        // Each timeout is multiplied by 1000, so 120 seconds becomes 120000 ms, 10 becomes 10000
        // and 20 becomes 20000.
        assertEquals(120000, activity.settings.getTotalTimeout());
        assertEquals(10000, activity.settings.getConnectTimeout());
        assertEquals(20000, activity.settings.getReadTimeout());
        // The size is multiplied by 1024, so 512 KB becomes 524288 bytes.
        assertEquals(512 * 1024, activity.settings.getMaxBytes());
        assertFalse(activity.settings.isHttpEnabled());
        // LDAP was left untouched, so it keeps its enabled default while HTTP is saved as off.
        assertTrue(activity.settings.isLDAPEnabled());
        // The preference holds the byte count as a decimal string, not the kilobyte figure that
        // was typed.
        assertEquals("524288", application().getSharedPreferences("default", Context.MODE_PRIVATE)
                .getString("crl.maxBytes", null));

        // A fresh visit through the launcher reads the stored values, so this checks persistence
        // rather than the old activity's fields.
        CRLSettingsActivity reopened = openCRLSettings();
        // The stored 20000 ms is shown again as 20 seconds.
        assertEquals("20", field(reopened, R.id.crlSettingsReadTimeout).getText().toString());
        assertFalse(((CheckBox) reopened.findViewById(R.id.crlSettingsHTTPEnabled)).isChecked());
    }

    @Test
    public void blankOrNonNumericFieldsSaveTheDefaults()
    {
        CRLSettingsActivity activity = openCRLSettings();

        field(activity, R.id.crlSettingsTotalTimeout).setText("");
        field(activity, R.id.crlSettingsMaxCRLSize).setText("lots");
        activity.findViewById(R.id.save_button).performClick();

        SharedPreferences prefs = application().getSharedPreferences("default", Context.MODE_PRIVATE);
        // The blank total timeout falls back to the 300 second default, stored as 300000 ms.
        assertEquals("300000", prefs.getString("crl.totalTimeout", null));
        // The unparseable "lots" falls back to the 1024 KB default, stored as 1048576 bytes.
        assertEquals("1048576", prefs.getString("crl.maxBytes", null));
    }
}
