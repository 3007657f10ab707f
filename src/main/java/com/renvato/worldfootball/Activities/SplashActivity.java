/*
 * Shows the splash screen, sets up image loading and ads, and decides when to move on to
 * BaseActivity. onCreate reads the installed version code and a first-run flag, shows a one-time
 * dialog that opens BaseActivity and a WhatsApp share, builds a delayed-start thread without
 * starting it, and then calls getsettings for the remote settings. The thread is started only from
 * the settings response or from the update dialog's Later button, and only when firstTime is
 * false, so on a first run the dialog's Ok is what opens BaseActivity. A failed request or an
 * empty settings object leaves the splash on screen.
 */
package com.renvato.worldfootball.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renvato.worldfootball.R;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Built in onCreate but started only from the settings response or the Later button; a Thread
     * object can be started once.
     */
    Thread thread;
    ProgressBar progressBar;
    /**
     * Installed version code; it stays 0 if the package lookup fails, so any positive remote
     * versionCode then counts as newer.
     */
    int version;
    SharedPreferences data;
    /**
     * Read once in onCreate; the stored flag is cleared as soon as the dialog is shown, but this
     * field stays true for the rest of this launch, which keeps the thread from being started.
     */
    boolean firstTime;
    PackageInfo pInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Fresco.initialize(SplashActivity.this);
        MobileAds.initialize(this,getResources().getString(R.string.mobileAds_appId));
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        try {
             pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
             version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        data = this.getSharedPreferences("Data", MODE_PRIVATE);
        // Defaults to true when the key has never been written, as on the first launch.
        firstTime = data.getBoolean("FirstTime", true);
        if(firstTime){
            // do the thing for first time user
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You're first time user, you need to share app with 5 Whatsapp contacts to continue.").setTitle("Message");
            // Not cancellable, so back and touches outside do not close it; Ok is the only way
            // out.
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // BaseActivity is started and the splash finished before the share is sent, so
                    // a settings response that arrives later finds the splash finishing and does
                    // nothing.
                    startActivity(new Intent(SplashActivity.this,BaseActivity.class));
                    finish();
                    Intent sendIntent = new Intent();
                    // Restricting the intent to the WhatsApp package makes startActivity throw
                    // when that app has no matching activity, and the catch below turns this into
                    // a toast.
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Download this awesome app *World Football*\n" +
                            "Complete coverage of all football matches\n" +
                            "Accurate Live match and Pre match Odds\n" +
                            "Get interesting News, Videos and Trending Memes of Football " +
                            "" +
                            "\nLink :\n" +
                            "https://play.google.com/store/apps/details?id=com.renvato.worldfootball");
                    sendIntent.setType("text/plain");
                    try {
                        startActivity(sendIntent);
                    } catch (Throwable e) {
                        Toast.makeText(SplashActivity.this, "WhatsApp not installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            // The flag is written when the dialog is shown, before Ok is pressed, so a later
            // launch skips the dialog even if this one is closed without pressing Ok.
            SharedPreferences.Editor editur = data.edit();
            editur.putBoolean("FirstTime", false);
            editur.apply();
            editur.commit();
        }

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits three seconds after whichever callback started the thread.
                    Thread.sleep(3000);
                    // Back during the delay has left the app; the main screen stays closed.
                    if (!isFinishing()) {
                        startActivity(new Intent(SplashActivity.this,BaseActivity.class));
                        finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // Called after the thread is built, since both response paths may start it.
        getsettings(SplashActivity.this);
    }

    /**
     * Fetches the remote settings and compares them with the installed version. The JSON must
     * carry versionCode, target_lower_version, forceUpdate and whatsNew; if any is missing, the
     * JSONException is printed and nothing else happens. Example: installed 5 with versionCode 7,
     * target_lower_version 5 and forceUpdate "true" gives the dialog with only Update; installed 6
     * with the same settings also gets Later, since 6 > 5.
     */
    private void getsettings(final SplashActivity splashActivity) {
        String url = "https://sports-db.example/settings.json";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Ok on the first-run dialog, or back, has left the splash already.
                if (isFinishing()) {
                    return;
                }

                int length = response.length();

                try{
                    // An empty object shows nothing and starts nothing.
                    if(length > 0){

                        int versionCode = response.getInt("versionCode");
                        int target_lower_version = response.getInt("target_lower_version");
                        String forceUpdate = response.getString("forceUpdate");
                        String whatsNew = response.getString("whatsNew");
                        AlertDialog alertDialog;
                        if(version < versionCode){
                            AlertDialog.Builder builder = new AlertDialog.Builder(splashActivity);
                            builder.setTitle("Update Alert").setMessage("You are using a lower version of application. Please update your application." +
                                    "\n\nWhat's new :\n" + whatsNew);

                            // forceUpdate is compared as the string "true"; in this branch the
                            // dialog gets no Later button, so the thread is never started from
                            // here.
                            if(version <= target_lower_version && forceUpdate.contentEquals("true")){

                                Log.e("Force Update",forceUpdate);
                                Log.e("versionCode",versionCode+" version"+version);
                                Log.e("target lower version: ",""+target_lower_version);
                                builder.setCancelable(false);
                            }else{

                                Log.e("Not Force Update",forceUpdate);
                                Log.e("versionCode",versionCode+" version "+version);
                                Log.e("target lower version: ",""+target_lower_version);
                                // Non-cancellable here too, so the user must pick Later or Update.
                                builder.setCancelable(false);
                                builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On a first run the first-run dialog's Ok is what opens
                                        // BaseActivity, so the thread is left unstarted.
                                        if(!firstTime){
                                            thread.start();
                                        }
                                    }
                                });
                            }

                            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Opens the store page; the button also closes the dialog, so
                                    // returning to the app shows the bare splash.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renvato.worldfootball")));
                                }
                            });

                            alertDialog = builder.create();
                            alertDialog.show();
                        }else if(!firstTime){
                            thread.start();
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a toast; the thread is not started, so the splash stays until the app is
                // restarted.
                Toast.makeText(getApplicationContext(),"Internet Error. Restart your app.",Toast.LENGTH_SHORT).show();
            }
        });

            // A new queue is created on each call.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);

    }

}
