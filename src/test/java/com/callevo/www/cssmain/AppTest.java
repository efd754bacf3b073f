package com.callevo.www.cssmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that drive the app's own screens against the web service's replacement
 * (stubs/server), which runs in this JVM with its demo data restored before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The series' positions in Settings' product series list. */
    protected static final String[] SERIES = {"", "SO", "REDPM", "REDSA", "STK"};

    @Before
    public void startServer() throws Exception {
        server("start");
        server("reset");
        // the app keeps its menu and notification state in statics, which outlive a test in Robolectric's sandbox
        SystemManagerGS.setBlSystemDesign(false);
        SystemManagerGS.setStrNotificationClass(null);
        SystemManagerGS.setStrInboxActiveness(null);
    }

    /** Calls a static method of the server through the system class loader, so that one server serves every sandbox. */
    protected static Object server(String method, Object... args) throws Exception {
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer");
        for (Method m : server.getMethods())
            if (m.getName().equals(method))
                return m.invoke(null, args);
        throw new NoSuchMethodException(method);
    }

    /** Runs SQL on the demo database (or "master"), answering its rows tab and line separated. */
    protected static String sql(String sql) throws Exception {
        return (String) server("sql", "CSSDEMO", sql);
    }

    protected static String domain() throws Exception {
        return System.getProperty("stubserver.host", "127.0.0.1") + ":" + server("httpPort");
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("spUserSettings", 0);
    }

    /** Runs what the main looper has due within that time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Creates and resumes the next screen the app starts (waiting for its background work), as the system would. */
    protected static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; intent == null && i < 500; i++) {
            Thread.sleep(10);
            idle(10);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no screen was started", intent);
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> screen) throws Exception {
        Activity activity = next();
        assertEquals(screen, activity.getClass());
        return (T) activity;
    }

    protected static void type(Activity screen, int id, String text) {
        screen.<EditText>findViewById(id).setText(text);
    }

    protected static void pick(Activity screen, int id, int position) {
        screen.<Spinner>findViewById(id).setSelection(position);
        idle(10);
    }

    protected static void click(Activity screen, int id) {
        screen.<View>findViewById(id).performClick();
        idle(200);
    }

    /** A new user's first start: SplashScreen opens Settings, which is filled in, checked and saved. */
    protected static LoginActivity firstStart(String series) throws Exception {
        start(SplashScreen.class, new Intent());
        idle(200);
        Settings settings = next(Settings.class);
        type(settings, R.id.txtDomainName, domain());
        type(settings, R.id.txtCssFolder, "DEMO");
        click(settings, R.id.btnCheckUrl);
        pick(settings, R.id.ddlAssociateCode, 1);
        pick(settings, R.id.ddlSystemUsage, 1);
        pick(settings, R.id.ddlProductSeries, java.util.Arrays.asList(SERIES).indexOf(series));
        type(settings, R.id.txtQueryResultLimit, "500");
        click(settings, R.id.btnSaveSetting);
        return next(LoginActivity.class);
    }

    /** Logs in on the login screen; answers the screen that follows. */
    protected static Activity logIn(LoginActivity login, String user, String password) throws Exception {
        idle(200);
        type(login, R.id.txtLogincode, user);
        type(login, R.id.txtPassword, password);
        click(login, R.id.btnLogin);
        return next();
    }

    /** From a new user's first start to the main menu of the series. */
    protected static SystemManager mainMenu(String series, String user, String password) throws Exception {
        assertEquals(SplashScreen.class, logIn(firstStart(series), user, password).getClass());
        idle(200);
        return next(SystemManager.class);
    }

    /** The main menu's row that opens the screen (for the task document, where given). */
    protected static TableRow menuRow(SystemManager menu, String screen, String taskdoc) {
        TableRow row = findRow(menu.getWindow().getDecorView(), screen, taskdoc);
        assertNotNull("no menu row for " + screen + " " + taskdoc, row);
        return row;
    }

    /** Clicks the main menu's row and answers the screen it opens. */
    protected static Activity open(SystemManager menu, String screen, String taskdoc) throws Exception {
        menuRow(menu, screen, taskdoc).performClick();
        return next();
    }

    /** Ticks MenuOption's rows with those title codes and answers the main menu, which then shows them. */
    protected static SystemManager withRows(SystemManager menu, String... titlecodes) throws Exception {
        shadowOf(menu).clickMenuItem(R.id.menuoption);
        MenuOption options = next(MenuOption.class);
        TableLayout table = options.findViewById(R.id.tlTableLayout);
        for (String titlecode : titlecodes) {
            String caption = new DBHelper(options).getCaption(options, titlecode);
            int i = 0;
            while (!((TextView) ((TableRow) table.getChildAt(i)).getChildAt(2)).getText().toString().equals(caption))
                i++;
            ((TableRow) table.getChildAt(i)).getChildAt(0).performClick();
        }
        options.onBackPressed();
        return next(SystemManager.class);
    }

    private static TableRow findRow(View view, String screen, String taskdoc) {
        if (view instanceof TableRow && ((ViewGroup) view).getChildCount() == 6) {
            TableRow row = (TableRow) view;
            if (((TextView) row.getChildAt(4)).getText().toString().equals(screen)
                    && (taskdoc == null || ((TextView) row.getChildAt(5)).getText().toString().equals(taskdoc)))
                return row;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TableRow row = findRow(((ViewGroup) view).getChildAt(i), screen, taskdoc);
                if (row != null)
                    return row;
            }
        }
        return null;
    }

    protected static String text(Activity screen, int id) {
        return screen.<TextView>findViewById(id).getText().toString();
    }

    protected static Button button(Activity screen, int id) {
        return screen.findViewById(id);
    }
}
