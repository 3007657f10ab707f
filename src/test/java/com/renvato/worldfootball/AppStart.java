/*
 * Boots the app under Robolectric with backend data from stubs/data and saves each screen it
 * reaches. start waits where drawing needs it: first until the dialog has a laid-out width, since
 * a zero-sized view gives no bitmap. It waits again until the news list holds more than one row,
 * so the picture shows loaded items. print renders a view through a Canvas into an ARGB_8888
 * bitmap the size of the view and writes it at quality 100.
 */
package com.renvato.worldfootball;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvato.worldfootball.Activities.BaseActivity;
import com.renvato.worldfootball.Activities.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, under Robolectric, against the local backend holding stubs/data:
 * the launcher activity, Ok on the first-launch dialog, then the main screen. Writes a PNG of each
 * screen under target/screens and prints its path. Run by the README's start command.
 */
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTestCase {

    /**
     * Replaces AppTestCase's default of no data, so the backend starts with the stub trees instead
     * of empty.
     */
    @Override
    protected File dataDir() {
        return new File("stubs/data");
    }

    @Test
    public void start() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> dialog.getWindow().getDecorView().getWidth() > 0);
        print(splash.getWindow().getDecorView(), "splash.png");
        print(dialog.getWindow().getDecorView(), "splash-dialog.png");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The main screen is launched from the intent the splash started, so it gets exactly what
        // the splash passed.
        BaseActivity main = launch(BaseActivity.class, shadowOf(splash).getNextStartedActivity());
        RecyclerView news = main.findViewById(R.id.recyclerView);
        // More than one child means rows past the first are laid out, so the screenshot shows
        // fetched items.
        waitUntil(() -> news.getChildCount() > 1);
        print(main.getWindow().getDecorView(), "main.png");
    }

    private static void print(View screen, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        // Creates target/screens on the first run and leaves it in place afterwards.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
