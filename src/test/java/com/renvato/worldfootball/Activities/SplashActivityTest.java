package com.renvato.worldfootball.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.renvato.worldfootball.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        shadowOf(splash.getApplication()).checkActivities(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("WhatsApp not installed.", ShadowToast.getTextOfLatestToast());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), main.getComponent().getClassName());
        launch(BaseActivity.class, main);
    }
}
