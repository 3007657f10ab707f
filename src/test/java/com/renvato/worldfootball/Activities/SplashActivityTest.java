/*
 * Checks the splash screen's start-up choices against the "settings" node that each test writes to
 * the local backend. The first test runs with the "FirstTime" flag unset and follows the share
 * dialog through to the main screen. The others go through startAgain, which marks the first
 * launch as done and sets versionCode, target_lower_version and forceUpdate. From these values the
 * splash shows a forced update, an optional update or no dialog before moving on. An unreachable
 * backend gives a restart toast instead.
 */
package com.renvato.worldfootball.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renvato.worldfootball.AppTestCase;
import com.renvato.worldfootball.R;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void firstLaunchAsksToShareThenOpensTheMainScreen() throws Exception {
        put("sports-db.example", "settings", "{\"versionCode\":1,\"target_lower_version\":0,\"forceUpdate\":\"false\",\"whatsNew\":\"-\"}");
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("You're first time user, you need to share app with 5 Whatsapp contacts to continue.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // With checkActivities(true), Robolectric throws when an intent resolves to no activity.
        // The WhatsApp share therefore fails as it would on a device without WhatsApp, which
        // produces the toast below.
        shadowOf(splash.getApplication()).checkActivities(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("WhatsApp not installed.", ShadowToast.getTextOfLatestToast());
        // Even after the failed share, the splash goes on to start BaseActivity.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), main.getComponent().getClassName());
        launch(BaseActivity.class, main);
        // getBoolean defaults to true, so this fails if the splash never wrote the flag.
        assertFalse(splash.getSharedPreferences("Data", 0).getBoolean("FirstTime", true));
    }

    /**
     * Set by startAgain and read by waitForMainScreen and the tests that follow.
     */
    private SplashActivity splash;

    /** Starts the splash after the first launch, with the remote settings given. */
    private AlertDialog startAgain(int versionCode, int targetLowerVersion, String forceUpdate) throws Exception {
        // commit writes synchronously, so the flag is stored before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Data", 0).edit().putBoolean("FirstTime", false).commit();
        put("sports-db.example", "settings", "{\"versionCode\":" + versionCode + ",\"target_lower_version\":" + targetLowerVersion
                + ",\"forceUpdate\":\"" + forceUpdate + "\",\"whatsNew\":\"Live odds\"}");
        splash = launch(SplashActivity.class, new Intent());
        // Returns the latest dialog right after launch. This is null when none has been shown yet,
        // which the no-update test relies on.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void waitForMainScreen() throws Exception {
        // The splash's thread starts the main screen, then finishes the splash.
        waitUntil(() -> splash.isFinishing());
        assertEquals(BaseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateWhichOpensTheStorePage() throws Exception {
        // With forceUpdate "true", target_lower_version 1 here and 0 in the next test separates a
        // forced dialog from one offering a way out.
        startAgain(2, 1, "true");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Alert", ((TextView) update.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) update.findViewById(android.R.id.message)).getText().toString().endsWith("What's new :\nLive odds"));
        // The forced dialog hides its negative button, leaving update as the only choice.
        assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click queued before the started intent is read.
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.renvato.worldfootball"), store.getData());
    }

    @Test
    public void optionalUpdateOffersLaterWhichContinuesToTheMainScreen() throws Exception {
        startAgain(2, 0, "true");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForMainScreen();
    }

    @Test
    public void noNewerVersionOpensTheMainScreenAfterThreeSeconds() throws Exception {
        long start = System.currentTimeMillis();
        // With versionCode 1 and forceUpdate "false", no dialog appears, so startAgain returns
        // null.
        assertNull(startAgain(1, 0, "false"));
        waitForMainScreen();
        // waitUntil runs on wall time, so this checks a real delay of at least three seconds
        // before the main screen opens.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableSettingsAskToRestart() throws Exception {
        // With the backend stopped first, the settings read fails. The splash must then show the
        // toast and start nothing.
        backend.stop();
        startAgain(2, 1, "true");
        waitUntil(() -> "Internet Error. Restart your app.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
