/*
 * Shows one match. The header is filled first from intent extras and then kept current by a
 * Firebase Realtime Database listener on fixtures2/<match_date>/<match_key>. A tab strip pages
 * through five fragments, which all get one shared argument Bundle. onCreate builds the listener
 * and reference through setlistner; onResume attaches the listener, and onPause, back and up each
 * remove it. A banner ad follows the activity's resume and pause. An interstitial is loaded up
 * front and shown, if ready, when the user leaves by back or up.
 */
package com.renvato.worldfootball.Activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.Fragments.CommentaryFagment;
import com.renvato.worldfootball.Fragments.LineUpsFragment;
import com.renvato.worldfootball.Fragments.OddsFragment;
import com.renvato.worldfootball.Fragments.OverviewFragment;
import com.renvato.worldfootball.Fragments.StatsFragment;
import com.renvato.worldfootball.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MatchActivity extends AppCompatActivity {

    AppBarLayout appBar;
    Toolbar toolbar;

    SimpleDraweeView team1_flag, team2_flag;
    TextView leagueName, team1_name, team2_name, score, matchStatus, matchTime, lastScore;

    TabLayout matchTabs;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    AdView banner;
    /**
     * Built once in onCreate and given unchanged to every page fragment as its arguments;
     * ViewPagerAdapter reads this field each time it creates a page.
     */
    Bundle bundle;
    /**
     * match_date and match_key form the database path, and all three values also go into bundle.
     */
    String match_date, match_key, match_id;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);

        // Loading Banner Ad
        banner = (AdView) findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        banner.loadAd(adRequest);

        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // Loaded at start so it has time to finish before exit. Back and up show it only if
        // isLoaded is true; otherwise the user leaves with no ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialNoVideo));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

        appBar = (AppBarLayout) findViewById(R.id.appBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        leagueName = (TextView) findViewById(R.id.league_name);
        team1_name = (TextView) findViewById(R.id.team1_full);
        team2_name = (TextView) findViewById(R.id.team2_full);
        score = (TextView) findViewById(R.id.score);
        matchStatus = (TextView) findViewById(R.id.match_status);
        matchTime = (TextView) findViewById(R.id.match_time);
        lastScore = (TextView) findViewById(R.id.lastScore);

        // Must run before setlistner, which builds its reference from this instance. connectionUrl
        // is a field initializer, so it already has its value here.
        firebaseDatabase = FirebaseDatabase.getInstance(connectionUrl);

        // getExtras must be non-null, since every header value in this method is read from the
        // launching intent.
        match_date = getIntent().getExtras().getString("match_date");
        match_key = getIntent().getExtras().getString("match_key");
        match_id = getIntent().getExtras().getString("match_id");
        leagueName.setText(getIntent().getExtras().getString("league_name") + ", " + getIntent().getExtras().getString("country_name"));


        team1_name.setText(getIntent().getExtras().getString("team1_full"));
        team2_name.setText(getIntent().getExtras().getString("team2_full"));
        team1_flag = (SimpleDraweeView) findViewById(R.id.team1_flag);
        team2_flag = (SimpleDraweeView) findViewById(R.id.team2_flag);

        team1_flag.setImageURI(Uri.parse(getIntent().getExtras().getString("team1_flag")));
        team2_flag.setImageURI(Uri.parse(getIntent().getExtras().getString("team2_flag")));

        // Match not started yet: show kick-off time instead of score
        if (getIntent().getExtras().getString("match_status").equals("")) {
            // match_status must be present, because equals is called on it. A non-empty status
            // skips this block and leaves the views as the layout sets them.
            matchTime.setVisibility(View.VISIBLE);
            matchStatus.setVisibility(View.GONE);
            score.setVisibility(View.GONE);
            lastScore.setVisibility(View.GONE);
            matchTime.setText(getIntent().getExtras().getString("match_time"));
        }

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar's action bar because setSupportActionBar ran
        // above.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        matchTabs = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter is created before bundle is filled below; it reads the field only when
        // getItem builds a page, not here.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);

        // With autoRefresh set to true, the tabs are rebuilt from getPageTitle whenever the
        // adapter's data changes.
        matchTabs.setupWithViewPager(viewPager, true);

        // The page fragments read these keys; apart from the three fields above, every value is
        // copied straight from the intent extras.
        bundle = new Bundle();
        bundle.putString("match_date", match_date);
        bundle.putString("match_key", match_key);
        bundle.putString("match_status", getIntent().getExtras().getString("match_status"));
        bundle.putString("match_live", getIntent().getExtras().getString("match_live"));
        bundle.putString("match_id", match_id);
        bundle.putString("match_time", getIntent().getExtras().getString("match_time"));
        bundle.putString("team1_short", getIntent().getExtras().getString("team1_short"));
        bundle.putString("team2_short", getIntent().getExtras().getString("team2_short"));

        setlistner();
    }


    FirebaseDatabase firebaseDatabase;
    /**
     * Both start as null and are set in setlistner. Every lifecycle method checks
     * databaseReference for null before adding or removing the listener.
     */
    ValueEventListener valueEventListener = null;
    DatabaseReference databaseReference = null;

    String connectionUrl = "https://YOUR-FIREBASE-PROJECT-ID.firebaseio.com";

    private void setlistner() {

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Once the match has a non-empty status while the status view is still hidden, the
                // header switches from the kick-off time layout to status plus score. lastScore
                // stays hidden here; only the score branches below reveal it.
                if (dataSnapshot.child("match_status").getValue() != null && !dataSnapshot.child("match_status").getValue().toString().equals("")) {
                    if (matchStatus.getVisibility() == View.GONE) {
                        matchStatus.setVisibility(View.VISIBLE);
                        score.setVisibility(View.VISIBLE);
                        matchTime.setVisibility(View.GONE);
                    }
                }

                // With a penalty shoot-out the penalty score is the main score and the regular score goes below
                if (dataSnapshot.child("team1_penalty_score").exists() && !dataSnapshot.child("team1_penalty_score").getValue().toString().equals("")) {
                    // Example: penalties of 4 and 3 after a 1-1 draw give score "4 - 3" and
                    // lastScore "1 - 1".
                    if (dataSnapshot.child("team1_penalty_score").getValue() != null && dataSnapshot.child("team2_penalty_score").getValue() != null) {
                        score.setText(dataSnapshot.child("team1_penalty_score").getValue().toString() +
                                " - " + dataSnapshot.child("team2_penalty_score").getValue().toString());
                    }
                    if (dataSnapshot.child("team1_score").getValue() != null && dataSnapshot.child("team2_score").getValue() != null) {
                        lastScore.setVisibility(View.VISIBLE);
                        lastScore.setText(dataSnapshot.child("team1_score").getValue().toString() +
                                " - " + dataSnapshot.child("team2_score").getValue().toString());
                    }


                } else {
                    // Without penalties, score shows the regular result and lastScore the
                    // half-time result. If either side of a pair is missing, that pair is skipped
                    // and the earlier text stays.
                    if (dataSnapshot.child("team1_score").getValue() != null && dataSnapshot.child("team2_score").getValue() != null)
                        score.setText(dataSnapshot.child("team1_score").getValue().toString() +
                                " - " + dataSnapshot.child("team2_score").getValue().toString());

                    // Both half-time values must be present, and only team1's is checked for
                    // emptiness, before the pair is shown.
                    if (dataSnapshot.child("team1_halftime_score").getValue() != null && dataSnapshot.child("team2_halftime_score").getValue() != null
                            && !dataSnapshot.child("team1_halftime_score").getValue().toString().equals("")) {
                        // Example: half-time values 0 and 1 make lastScore read "0 - 1".
                        lastScore.setVisibility(View.VISIBLE);
                        lastScore.setText(dataSnapshot.child("team1_halftime_score").getValue().toString() +
                                " - " + dataSnapshot.child("team2_halftime_score").getValue().toString());
                    }
                }

                // The status text is written whenever a value exists, whether or not its view is
                // visible yet.
                if (dataSnapshot.child("match_status").getValue() != null)
                    matchStatus.setText(dataSnapshot.child("match_status").getValue().toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Path is fixtures2/<match_date>/<match_key>. onResume, which follows onCreate, attaches it.
        databaseReference = firebaseDatabase.getReference().child("fixtures2/").child(match_date).child(match_key);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.match_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs before the ad is shown and the listener is removed.
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        if (databaseReference != null) {
            databaseReference.removeEventListener(valueEventListener);
        }
    }

    @Override
    protected void onResume() {
        // The banner resumes before super here and pauses before super in onPause.
        if (banner != null)
            banner.resume();
        super.onResume();
        if (databaseReference != null) {
            // Paired with the removal in onPause, this means updates arrive only while the screen
            // is resumed. Each time the listener is attached, it first receives the match's
            // current data.
            databaseReference.addValueEventListener(valueEventListener);
        }
    }

    @Override
    protected void onPause() {
        if (banner != null)
            banner.pause();
        super.onPause();
        if (databaseReference != null) {
            databaseReference.removeEventListener(valueEventListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled. True is returned for every item, so none goes on to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up works like onBackPressed: it shows the interstitial if it is loaded, detaches
                // the listener, and then finishes directly.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                if (databaseReference != null) {
                    databaseReference.removeEventListener(valueEventListener);
                }
                finish();
                break;
        }
        return true;
    }

    /**
     * Backs the five match pages. FragmentStatePagerAdapter may destroy off-screen page fragments
     * and call getItem again later, so each call builds a new fragment bound to the same bundle.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        Context context;

        public ViewPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions 0 to 4 follow the same order as getPageTitle. Any other position returns
            // null, which the count of 5 rules out.
            switch (position) {

                case 0:
                    fragment = new OverviewFragment();
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new CommentaryFagment();
                    fragment.setArguments(bundle);
                    break;
                case 2:
                    fragment = new OddsFragment();
                    fragment.setArguments(bundle);
                    break;
                case 3:
                    fragment = new StatsFragment();
                    fragment.setArguments(bundle);
                    break;
                case 4:
                    fragment = new LineUpsFragment();
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This count, the getItem cases and the getPageTitle cases must stay in step.
            return 5;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position without a case gets an empty title.
            String pageTitle = "";
            switch (position) {
                case 0:
                    pageTitle = "OVERVIEW";
                    break;
                case 1:
                    pageTitle = "COMMENTARY";
                    break;
                case 2:
                    pageTitle = "ODDS";
                    break;
                case 3:
                    pageTitle = "STATS";
                    break;
                case 4:
                    pageTitle = "LINE UPS";
                    break;
            }
            return pageTitle;
        }
    }
}
