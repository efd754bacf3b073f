/*
 * Builds the Settings screen through Robolectric and checks that its text fields, drop-down lists
 * and buttons are present, and that two of the lists come filled with a fixed number of choices.
 */
package com.callevo.www.cssmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    @Test
    public void settingsShowsItsFields() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        for (int id : new int[] {R.id.txtDomainName, R.id.txtCssFolder, R.id.txtQueryResultLimit})
            assertNotNull(settings.<EditText>findViewById(id));
        for (int id : new int[] {R.id.ddlAssociateCode, R.id.ddlSystemUsage, R.id.ddlCulture, R.id.ddlProductSeries})
            assertNotNull(settings.<Spinner>findViewById(id));
        for (int id : new int[] {R.id.btnCheckUrl, R.id.btnResetUrl, R.id.btnSaveSetting})
            assertNotNull(settings.<Button>findViewById(id));
        // The usage list offers three entries and the product series list five, counted from each
        // spinner's adapter, so a change to their entries shows up here.
        assertEquals(3, settings.<Spinner>findViewById(R.id.ddlSystemUsage).getCount());
        assertEquals(5, settings.<Spinner>findViewById(R.id.ddlProductSeries).getCount());
    }
}
