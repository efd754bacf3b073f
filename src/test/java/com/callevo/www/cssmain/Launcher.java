/*
 * Walks the app from its launch intent, building each activity the previous one starts and
 * printing its class name, and prints the title and message of each newly shown dialog. The
 * counter goes back to 0 whenever a screen or dialog appears, so the loop ends after 100 quiet
 * rounds, each made of a 100 ms sleep and 100 ms of looper time.
 */
package com.callevo.www.cssmain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, as the phone's launcher would (the MAIN/LAUNCHER activity,
 * SplashScreen) and prints the screens and dialogs it reaches until nothing new comes for 10 seconds.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog shown = null;
        for (int quiet = 0; quiet < 100; quiet++) {
            if (next != null) {
                Activity screen = (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("screen: " + screen.getClass().getSimpleName());
                quiet = 0;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // shown holds the last printed dialog, so the same dialog is not printed again on
            // every round.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog: " + (dialog instanceof AlertDialog
                        ? shadowOf((AlertDialog) dialog).getTitle() + " - " + shadowOf((AlertDialog) dialog).getMessage()
                        : dialog.getClass().getSimpleName()));
                quiet = 0;
            }
            Thread.sleep(100);
            // Idling the main looper runs work posted for that span. Then the next started
            // activity, if there is one, becomes the screen built on the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
        }
    }
}
