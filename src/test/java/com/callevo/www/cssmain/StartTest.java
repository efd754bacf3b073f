/*
 * Walks the app from the launcher to the main menu with the screen, database and preference
 * helpers of AppTest, typing and clicking under Robolectric as a user would. The tests check what
 * each screen shows and what gets stored, in the shared preferences or on the server. The last
 * test changes the server's stored Android version to bring up the Update dialog.
 */
package com.callevo.www.cssmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** From the launcher to the main menu: first start and settings, logging in, the main menu, starting again. */
public class StartTest extends AppTest {
    @Test
    public void firstStartSavesTheSettings() throws Exception {
        // On a first start the splash screen hands over to Settings once the main looper has run
        // for a while.
        start(SplashScreen.class, new Intent());
        idle(200);
        Settings settings = next(Settings.class);
        type(settings, R.id.txtDomainName, domain());
        type(settings, R.id.txtCssFolder, "DEMO");
        click(settings, R.id.btnCheckUrl);
        Spinner associates = settings.findViewById(R.id.ddlAssociateCode);
        assertEquals("DEMO", associates.getItemAtPosition(1).toString());
        pick(settings, R.id.ddlAssociateCode, 1);
        pick(settings, R.id.ddlSystemUsage, 1);
        type(settings, R.id.txtQueryResultLimit, "500");

        // The product series is still unpicked here, so saving is refused with the validation
        // toast and no screen is started.
        click(settings, R.id.btnSaveSetting);
        assertTrue(toast(), toast().startsWith("Entry not valid : "));
        assertNull(shadowOf(settings).getNextStartedActivity());

        pick(settings, R.id.ddlProductSeries, 2);
        click(settings, R.id.btnSaveSetting);
        next(LoginActivity.class);
        assertEquals("http://" + domain() + "/csswebservice1", prefs().getString("strWebservice", ""));
        assertEquals("DEMO", prefs().getString("strCssFolder", ""));
        assertEquals("REDPM", prefs().getString("strProductSeries", ""));
        assertEquals(500, prefs().getInt("intQueryResultLimit", 0));
    }

    @Test
    public void loginLetsInTheSeededUserAndRefusesOthers() throws Exception {
        LoginActivity login = firstStart("SO");
        idle(200);
        assertEquals("CSSDEMO", login.<Spinner>findViewById(R.id.ddlDatabase).getSelectedItem().toString());

        // A wrong password and a user the server rejects each show their own caption and leave the
        // login screen in place.
        logInRefused(login, "ADMIN", "wrong", "ERRMSG:PASSWORDINCORRECT");
        logInRefused(login, "CLERK", "clerk123", "ERRMSG:USERNOTFOUND");

        // A good login goes back to the splash screen, which then moves on to the main menu and
        // stores the user code.
        assertEquals(SplashScreen.class, logIn(login, "ADMIN", "admin123").getClass());
        idle(200);
        next(SystemManager.class);
        assertEquals("ADMIN", prefs().getString("LoginUserCode", ""));
    }

    private void logInRefused(LoginActivity login, String user, String password, String caption) throws Exception {
        type(login, R.id.txtLogincode, user);
        type(login, R.id.txtPassword, password);
        click(login, R.id.btnLogin);
        // The expected toast is looked up through DBHelper.getCaption with the same error key, so
        // the test follows whatever wording the captions hold.
        assertEquals(new DBHelper(login).getCaption(login, caption), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void mainMenuShowsItsRowsAndOptions() throws Exception {
        SystemManager menu = mainMenu("SO", "ADMIN", "admin123");
        for (String[] row : new String[][] {{"Inbox", "TE"}, {"Outbox", "TE"}, {"Message", null}}) {
            TextView icon = (TextView) menuRow(menu, row[0], row[1]).getChildAt(0);
            // Index 0 of getCompoundDrawables is the left drawable, where each row's icon sits;
            // the third child holds the row's caption.
            assertTrue(icon.getCompoundDrawables()[0] != null);
            assertFalse(((TextView) menuRow(menu, row[0], row[1]).getChildAt(2)).getText().toString().isEmpty());
        }
        assertEquals(0, menu.<TableLayout>findViewById(R.id.tlReportsHolder).getChildCount());

        menu = withRows(menu, "SYSTEMJOURNAL");
        assertEquals(1, menu.<TableLayout>findViewById(R.id.tlReportsHolder).getChildCount());
        menuRow(menu, "SystemJournal", null);

        shadowOf(menu).clickMenuItem(R.id.logout);
        LoginActivity login = next(LoginActivity.class);
        shadowOf(login).clickMenuItem(R.id.action_settings);
        next(Settings.class);
    }

    @Test
    public void startingAgainChecksTheVersion() throws Exception {
        mainMenu("SO", "ADMIN", "admin123");
        start(SplashScreen.class, new Intent());
        idle(200);
        next(SystemManager.class);
        assertFalse(updatePrompt());

        // Changing the Android version in the server's appversion table makes the next start show
        // the Update dialog instead of passing straight on.
        server("sql", "master", "UPDATE appversion SET versionandroid='1.56'");
        start(SplashScreen.class, new Intent());
        idle(200);
        assertTrue(updatePrompt());
    }

    private static boolean updatePrompt() {
        // Scans every dialog Robolectric has recorded, not just the latest, and counts only a
        // still-showing AlertDialog titled Update; String.valueOf turns a null title into text so
        // the comparison cannot throw.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing() && "Update".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                return true;
        return false;
    }
}
