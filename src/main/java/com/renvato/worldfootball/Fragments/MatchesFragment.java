/*
 * Shows one day's football fixtures, grouped under league headers, with a calendar to pick the day
 * and today as the default. A load chains three Volley requests for the previous, selected and
 * next day's fixture files, one after another, and each keeps only the fixtures whose UTC kick-off
 * lands on the selected local date. The last step sorts the collected matches, builds the
 * adapter's list with a header row before each league, and attaches a Firebase listener to every
 * match row so scores and status update live. The listener pairs are kept in a list: a new load or
 * onPause removes them, and onResume attaches them again.
 */
package com.renvato.worldfootball.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.Activities.MatchActivity;
import com.renvato.worldfootball.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the date picker, the three-day fixture load, the live listeners and the
 * grouped list adapter. All of its state lives in the fields below and is shared by the nested
 * callbacks.
 */
public class MatchesFragment extends Fragment {


    /**
     * Banner ad, loaded in onCreateView and paused and resumed along with the fragment.
     */
    AdView adView;

    /**
     * Base address used two ways: as the Firebase database instance in onCreate, and as the root
     * of the plain JSON fixture URLs "/fixtures2/<yyyy-MM-dd>.json".
     */
    String connectionUrl = "https://fixtures-db.example";
    RecyclerView.LayoutManager layoutManager;
    RecyclerView matchesRecyclerView;
    MatchRecyclerViewAdapter matchesAdapter;

    /**
     * Captured in onCreate and used as the Toast context inside the network error callbacks.
     */
    Activity activity;

    FirebaseDatabase firebaseDatabase;
    /**
     * Every database reference that has a live listener attached for a match row, with that
     * listener. getData removes them all and clears the list, onPause removes them but keeps the
     * list, and onResume attaches the same listeners again.
     */
    ArrayList<Pair<DatabaseReference, ValueEventListener>> pairsOfDatabaseListners = new ArrayList<>();
    /**
     * Shown when no fixture falls on the selected local date. Hidden again by a new load or by any
     * live update.
     */
    RelativeLayout notavailLayout;

    CalendarView calendar;
    RelativeLayout calendarLayout;

    /**
     * Retry button, visible only after a network error. Tapping it reloads the current match_date.
     */
    ImageView reloadImage;
    Switch liveSwitch;

    ProgressBar progressBar;

    /**
     * Backing list of the adapter: league header rows of type "league", each followed by that
     * league's rows of type "matches". A non-empty list tells onCreateView that a rebuilt view can
     * show it again without reloading.
     */
    ArrayList<LiveMatchesListModel> liveMatchesList = new ArrayList<>();
    /**
     * Staging list filled by the three chained day requests. It is sorted and turned into
     * liveMatchesList at the end of the chain, then emptied.
     */
    ArrayList<LiveMatchesListModel> matchesList = new ArrayList<>();

    RequestQueue requestQueue;

    /**
     * prev_date, next_date and match_date all use the form yyyy-MM-dd. match_date is the selected
     * day in device local time, and every fetched fixture's local date is compared with it.
     */
    String prev_date = "";
    String next_date = "";
    String match_date;

    TextView date;
    /**
     * Display form "dd MMM yyyy" of the selected day, shown in the date TextView and kept across
     * view rebuilds.
     */
    String fixture_date;
    RelativeLayout dateLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same base address as the JSON requests, so live listeners and fetched fixtures read the
        // same data tree.
        firebaseDatabase = FirebaseDatabase.getInstance(connectionUrl);

        // Builds today's local date as yyyy-MM-dd. getYear counts from 1900 and getMonth is
        // zero-based, so March gives month 2 + 1 = 3, padded to "03", and day 5 is padded to "05".
        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        String year = (date.getYear() + 1900) + "";
        String month  = (date.getMonth()+1) + "";
        if (date.getMonth() + 1 < 10) {
            month = "0" + (date.getMonth() + 1);
        }

        String day = date.getDate() + "";
        if (date.getDate() < 10) {
            day = "0" + date.getDate();
        }

        // Stored here because the Volley and Toast callbacks run later and need a context.
        activity = getActivity();

        match_date = year + "-" + month + "-" + day;
    }

    @Override
    public
    @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view can be rebuilt while the fragment instance and its fields stay alive. The
        // checks on liveMatchesList and requestQueue below depend on that.
        View view = inflater.inflate(R.layout.matches_fragment, container, false);

        dateLayout = (RelativeLayout) view.findViewById(R.id.dateLayout);

        calendar = (CalendarView) view.findViewById(R.id.calendar);
        calendarLayout = (RelativeLayout) view.findViewById(R.id.calendarLayout);
        date = (TextView) view.findViewById(R.id.date);

        reloadImage = (ImageView) view.findViewById(R.id.reload);

        notavailLayout = (RelativeLayout) view.findViewById(R.id.notAvailLayout);

        adView = (AdView)view.findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A new ad is requested on every view creation.
        adView.loadAd(adRequest);

        // One queue serves the fragment for its whole life, through every rebuilt view.
        if (getActivity() != null && requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        // Hidden until a network error occurs.
        reloadImage.setVisibility(View.GONE);
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadImage.setVisibility(View.GONE);

                // Neighbours are recomputed from the current match_date, so a retry after a
                // calendar pick reloads the picked day and not today.
                prev_date = prevDate(match_date);
                next_date = nextDate(match_date);

                getData(prev_date, match_date, next_date);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // A filled list means this view replaces an earlier one: the spinner is hidden and the
        // last picked day is shown again. Otherwise the label starts at today, matching the
        // match_date set in onCreate.
        if (liveMatchesList.size() > 0) {
            progressBar.setVisibility(View.GONE);
            date.setText(fixture_date);
        } else {
            fixture_date = getToday();
            date.setText(fixture_date);
        }

        liveSwitch = (Switch) view.findViewById(R.id.liveSwitch);
        liveSwitch.setChecked(false);

        // Starting state: the date label is shown and the calendar is hidden. A tap on the label
        // swaps them, and picking a day swaps them back.
        dateLayout.setVisibility(View.VISIBLE);
        calendarLayout.setVisibility(View.GONE);
        calendar.setVisibility(View.GONE);

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateLayout.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.VISIBLE);
                calendar.setVisibility(View.VISIBLE);
            }
        });

        // CalendarView reports a zero-based month. From it this listener builds two strings: the
        // display label, such as "05 Mar" plus the year, and the yyyy-MM-dd match_date used for
        // loading.
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {

                String mon = "";

                // Maps month index 0 to 11 onto fixed English abbreviations. Any other value
                // leaves mon empty.
                switch (month) {
                    case 0 :
                        mon = "Jan";
                        break;
                    case 1:
                        mon = "Feb";
                        break;
                    case 2:
                        mon = "Mar";
                        break;
                    case 3 :
                        mon = "Apr";
                        break;
                    case 4:
                        mon = "May";
                        break;
                    case 5:
                        mon = "Jun";
                        break;
                    case 6 :
                        mon = "Jul";
                        break;
                    case 7:
                        mon = "Aug";
                        break;
                    case 8:
                        mon = "Sep";
                        break;
                    case 9 :
                        mon = "Oct";
                        break;
                    case 10:
                        mon = "Nov";
                        break;
                    case 11:
                        mon = "Dec";
                        break;
                }

                // The day is padded to two digits so the label keeps the "dd MMM yyyy" shape used
                // by getToday.
                if (dayOfMonth < 10) {
                    fixture_date = "0" + dayOfMonth + " " + mon + " " + year;
                } else {
                    fixture_date = dayOfMonth + " " + mon + " " + year;
                }

                date.setText(fixture_date);

                dateLayout.setVisibility(View.VISIBLE);
                calendarLayout.setVisibility(View.GONE);
                calendar.setVisibility(View.GONE);

                // Converts the zero-based month to 1 to 12 and pads month and day to two digits,
                // so match_date matches the yyyy-MM-dd text produced by the fixture time
                // conversion.
                String new_month = (month+1) + "";
                if (month + 1 < 10) {
                    new_month = "0" + (month + 1);
                }

                String new_day = dayOfMonth + "";
                if (dayOfMonth < 10) {
                    new_day = "0" + dayOfMonth;
                }

                String new_year = year + "";

                match_date = new_year + "-" + new_month + "-" + new_day;

                progressBar.setVisibility(View.VISIBLE);

                // The neighbouring days are fetched too, because a fixture stored under an
                // adjacent UTC day can fall on the picked local day.
                prev_date = prevDate(match_date);
                next_date = nextDate(match_date);

                getData(prev_date, match_date, next_date);
            }
        });

        matchesRecyclerView = (RecyclerView) view.findViewById(R.id.matchesRecyclerView);
        matchesRecyclerView.setNestedScrollingEnabled(true);
        // Keeps up to nine off-screen rows bound, so scrolling back to them does not rebind them.
        matchesRecyclerView.setItemViewCacheSize(9);
        layoutManager = new LinearLayoutManager(getActivity());
        matchesRecyclerView.setLayoutManager(layoutManager);
        // The adapter reads liveMatchesList directly and holds no copy, so every change to that
        // list must be followed by notifyDataSetChanged.
        matchesAdapter = new MatchRecyclerViewAdapter(getActivity());
        matchesRecyclerView.setAdapter(matchesAdapter);

        // Only a fresh or emptied list triggers a load. A rebuilt view with data keeps it and its
        // live listeners.
        if (liveMatchesList.isEmpty()) {

            prev_date = prevDate(match_date);
            next_date = nextDate(match_date);

            getData(prev_date, match_date, next_date);
        }

        return view;
    }

    /**
     * Parses yyyy-MM-dd in the default time zone and adds one day. Calendar.add carries the change
     * into month and year, so the last day of a month becomes the first of the next. Any parse
     * failure returns "".
     */
    public String nextDate(String curDate) {
        String nextDate = "";
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(curDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            nextDate = format.format(calendar.getTime());
        }
        catch (Exception e)
        {
        }
        return nextDate;
    }

    /**
     * Mirror of nextDate with minus one day. The first of a month steps back to the last day of
     * the previous month, and the first of January steps back into the previous year. Any parse
     * failure returns "".
     */
    public String prevDate(String curDate) {
        String prevDate = "";
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(curDate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            prevDate = format.format(calendar.getTime());
        }
        catch (Exception e)
        {
        }
        return prevDate;
    }

    // Fixtures are stored by UTC date, so the previous, current and next day are fetched
    // in turn and only matches falling on the selected local date are kept.
    private void getData(String prev_date, final String match_date, final String next_date) {

        // Resets the screen to a loading state before any request is sent.
        progressBar.setVisibility(View.VISIBLE);

        reloadImage.setVisibility(View.GONE);

        notavailLayout.setVisibility(View.GONE);

        // Both lists are emptied so the three new day responses start from nothing. The adapter is
        // not notified until the new list has been built.
        if (liveMatchesList.size() > 0) {
            liveMatchesList.clear();
        }

        if (matchesList.size() > 0) {
            matchesList.clear();
        }

        // Each old listener writes into liveMatchesList by row index. Left attached, it would
        // overwrite rows of the new list that happen to have the same index.
        for (int i = 0; i < pairsOfDatabaseListners.size(); i++) {
            pairsOfDatabaseListners.get(i).first.removeEventListener(pairsOfDatabaseListners.get(i).second);
        }

        if (pairsOfDatabaseListners.size() > 0) {
            pairsOfDatabaseListners.clear();
        }

        // A load still running for an earlier pick or reload is dropped, so its days never reach
        // the new lists.
        requestQueue.cancelAll("matchesRequest");

        // First link of the chain: a GET for the previous day's fixture file. Only its success
        // listener starts the next request, so the days are appended strictly in the order
        // previous, selected, next.
        JsonObjectRequest requestPrev = new JsonObjectRequest(connectionUrl + "/fixtures2/" + prev_date + ".json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Each key of the day object names one fixture. That key becomes match_key and
                // later forms part of the Firebase path for the live listener.
                if (response.length() > 0) {

                    String match_key, team1_full, team2_full, team1_score, team2_score, team1_short, team2_short, match_live;
                    String team1_flag, team2_flag, match_status, match_time, country_name, league_name, league_flag, match_id, matchDate;

                    Iterator<?> keys = response.keys();

                    // Set once before the loop and not per fixture, so a fixture without
                    // league_flag keeps the value left by the fixture read before it, or "-" for
                    // the first one.
                    league_flag = "-";

                    while( keys.hasNext() ) {

                        String league = keys.next().toString();

                        try {

                            JSONObject object = response.getJSONObject(league);

                            match_key = league;
                            // getString throws JSONException when a field is missing. The catch
                            // below then drops only that fixture and the loop goes on.
                            team1_full = object.getString("team1_full");
                            team2_full = object.getString("team2_full");

                            // Chooses which score to show: penalty score first, then extra-time
                            // score, then the regular score. A branch is taken only when team1's
                            // field exists and is non-empty, and team2's value is then read from
                            // the same kind of field.
                            if (object.has("team1_penalty_score") && !object.getString("team1_penalty_score").equals("")) {
                                team1_score = object.getString("team1_penalty_score");
                                team2_score = object.getString("team2_penalty_score");
                            } else if (object.has("team1_extratime_score") && !object.getString("team1_extratime_score").equals("")) {
                                team1_score = object.getString("team1_extratime_score");
                                team2_score = object.getString("team2_extratime_score");
                            } else {
                                team1_score = object.getString("team1_score");
                                team2_score = object.getString("team2_score");
                            }

                            team1_short = object.getString("team1_short");
                            team2_short = object.getString("team2_short");

                            team1_flag = object.getString("team1_flag");
                            team2_flag = object.getString("team2_flag");

                            match_status = object.getString("match_status");
                            match_time = object.getString("match_time");

                            country_name = object.getString("country_name");
                            league_name = object.getString("league_name");

                            match_id = object.getString("match_id");

                            matchDate = object.getString("match_date");
                            match_live = object.getString("match_live");

                            if (object.has("league_flag")) {
                                league_flag = object.getString("league_flag");
                            }

                            // Reads the stored date and time as UTC and prints them with the same
                            // pattern in the device zone. For example, 23:30 UTC seen from a UTC+2
                            // zone prints as 01:30 on the following local day.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = df.parse(matchDate + " " + match_time);

                            df.setTimeZone(TimeZone.getDefault());
                            String formattedDate = df.format(date);

                            // With the fixed pattern, characters 0 to 9 are the local date and
                            // everything from index 11 on is the local HH:mm.
                            String locale_date = formattedDate.substring(0, 10);
                            String locale_time = formattedDate.substring(11);

                            // Only fixtures on the selected local day are kept. The UTC day of a
                            // fixture can differ from its local day, which is why three days are
                            // scanned.
                            if (locale_date.equals(match_date)) {

                                // match_time is replaced by the local kick-off time. The last
                                // argument keeps the stored UTC match_date, which becomes the
                                // model's date field and the Firebase path segment.
                                matchesList.add(new LiveMatchesListModel(match_key, team1_full, team2_full, team1_short, team2_short, team1_flag, team2_flag, team1_score, team2_score, match_status, locale_time, country_name, league_name, match_id, locale_date, match_live, league_flag, "matchesType", matchDate));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // The chain moves to the selected day only from here, after this day has been
                    // fully processed.
                    getTodayData(match_date, connectionUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A body that cannot be parsed as a JSON object counts as a day with no fixtures,
                // and the chain continues. Any other error stops the chain and offers the retry
                // button.
                if (error instanceof ParseError) {
                    getTodayData(match_date, connectionUrl);

                } else {
                    Toast.makeText(activity, "Internet Error", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    reloadImage.setVisibility(View.VISIBLE);
                }
            }
        });

        // The shared tag lets cancelAll in getData and getNextData drop this request while it is
        // pending.
        requestPrev.setTag("matchesRequest");

        requestQueue.add(requestPrev);
    }

    /**
     * Second link: fetches the selected day and parses it exactly as getData does, appending into
     * matchesList. Then it starts getNextData.
     */
    private void getTodayData(final String match_date, final String baseUrl) {

        JsonObjectRequest requestToday = new JsonObjectRequest(baseUrl + "/fixtures2/" + match_date + ".json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.length() > 0) {

                    String match_key, team1_full, team2_full, team1_score, team2_score, team1_short, team2_short, match_live;
                    String team1_flag, team2_flag, match_status, match_time, country_name, league_name, league_flag, match_id, matchDate;

                    Iterator<?> keys = response.keys();

                    league_flag = "-";

                    while( keys.hasNext() ) {

                        String league = keys.next().toString();

                        try {

                            JSONObject object = response.getJSONObject(league);

                            match_key = league;
                            team1_full = object.getString("team1_full");
                            team2_full = object.getString("team2_full");

                            if (object.has("team1_penalty_score") && !object.getString("team1_penalty_score").equals("")) {
                                team1_score = object.getString("team1_penalty_score");
                                team2_score = object.getString("team2_penalty_score");
                            } else if (object.has("team1_extratime_score") && !object.getString("team1_extratime_score").equals("")) {
                                team1_score = object.getString("team1_extratime_score");
                                team2_score = object.getString("team2_extratime_score");
                            } else {
                                team1_score = object.getString("team1_score");
                                team2_score = object.getString("team2_score");
                            }

                            team1_short = object.getString("team1_short");
                            team2_short = object.getString("team2_short");

                            team1_flag = object.getString("team1_flag");
                            team2_flag = object.getString("team2_flag");

                            match_status = object.getString("match_status");
                            match_time = object.getString("match_time");

                            country_name = object.getString("country_name");
                            league_name = object.getString("league_name");

                            match_id = object.getString("match_id");

                            matchDate = object.getString("match_date");
                            match_live = object.getString("match_live");

                            if (object.has("league_flag")) {
                                league_flag = object.getString("league_flag");
                            }

                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = df.parse(matchDate + " " + match_time);

                            df.setTimeZone(TimeZone.getDefault());
                            String formattedDate = df.format(date);

                            String locale_date = formattedDate.substring(0, 10);
                            String locale_time = formattedDate.substring(11);

                            // The match_date parameter is the selected local day handed over from
                            // getData.
                            if (locale_date.equals(match_date)) {

                                matchesList.add(new LiveMatchesListModel(match_key, team1_full, team2_full, team1_short, team2_short, team1_flag, team2_flag, team1_score, team2_score, match_status, locale_time, country_name, league_name, match_id, locale_date, match_live, league_flag, "matchesType", matchDate));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // next_date here is the field set just before getData was called, not a
                    // parameter.
                    getNextData(next_date, baseUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An unparsable body again means an empty day, so the chain goes on to the next
                // day.
                if (error instanceof ParseError) {
                    getNextData(next_date, baseUrl);

                } else {
                    Toast.makeText(activity, "Internet Error", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    reloadImage.setVisibility(View.VISIBLE);

                    // On a network failure, fixtures already collected from the previous day are
                    // dropped, so a retry starts the staging list clean.
                    if(matchesList.size() > 0) {
                        matchesList.clear();
                    }
                }
            }
        });

        requestToday.setTag("matchesRequest");

        requestQueue.add(requestToday);
    }

    /**
     * Last link: fetches the next day and, on success or on an unparsable body, turns everything
     * collected into the grouped list. match_date below is the field, because this method has no
     * parameter of that name.
     */
    private void getNextData(final String next_date, final String baseUrl) {

        JsonObjectRequest requestNext = new JsonObjectRequest(baseUrl + "/fixtures2/" + next_date + ".json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.length() > 0) {

                    String match_key, team1_full, team2_full, team1_score, team2_score, team1_short, team2_short, match_live;
                    String team1_flag, team2_flag, match_status, match_time, country_name, league_name, league_flag, match_id, matchDate;

                    Iterator<?> keys = response.keys();

                    league_flag = "-";

                    while( keys.hasNext() ) {

                        String league = keys.next().toString();

                        try {

                            JSONObject object = response.getJSONObject(league);

                            match_key = league;
                            team1_full = object.getString("team1_full");
                            team2_full = object.getString("team2_full");

                            if (object.has("team1_penalty_score") && !object.getString("team1_penalty_score").equals("")) {
                                team1_score = object.getString("team1_penalty_score");
                                team2_score = object.getString("team2_penalty_score");
                            } else if (object.has("team1_extratime_score") && !object.getString("team1_extratime_score").equals("")) {
                                team1_score = object.getString("team1_extratime_score");
                                team2_score = object.getString("team2_extratime_score");
                            } else {
                                team1_score = object.getString("team1_score");
                                team2_score = object.getString("team2_score");
                            }

                            team1_short = object.getString("team1_short");
                            team2_short = object.getString("team2_short");

                            team1_flag = object.getString("team1_flag");
                            team2_flag = object.getString("team2_flag");

                            match_status = object.getString("match_status");
                            match_time = object.getString("match_time");

                            country_name = object.getString("country_name");
                            league_name = object.getString("league_name");

                            match_id = object.getString("match_id");

                            matchDate = object.getString("match_date");
                            match_live = object.getString("match_live");

                            if (object.has("league_flag")) {
                                league_flag = object.getString("league_flag");
                            }

                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = df.parse(matchDate + " " + match_time);

                            df.setTimeZone(TimeZone.getDefault());
                            String formattedDate = df.format(date);

                            String locale_date = formattedDate.substring(0, 10);
                            String locale_time = formattedDate.substring(11);

                            if (locale_date.equals(match_date)) {

                                matchesList.add(new LiveMatchesListModel(match_key, team1_full, team2_full, team1_short, team2_short, team1_flag, team2_flag, team1_score, team2_score, match_status, locale_time, country_name, league_name, match_id, locale_date, match_live, league_flag, "matchesType", matchDate));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // No fixture on any of the three days fell on the selected local date.
                    if (matchesList.size() == 0) {
                        notavailLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.GONE);
                    } else {

                        try {

                            // compareTo orders rows by the text "league, country", so matches of
                            // one league and country become adjacent. Collections.sort is stable,
                            // so within a group the arrival order (previous, selected, next day,
                            // then key order) is kept.
                            Collections.sort(matchesList);

                            // The comparison key always contains ", ", so it never equals this
                            // starting "". The first match therefore always opens a header, and
                            // row 0 of liveMatchesList is always a header.
                            String league_country = "";

                            // j always equals the current size of liveMatchesList, which starts
                            // empty after getData cleared it. So j is the index of the match row
                            // being added. For two matches of one league and one of another, the
                            // rows are header 0, match 1, match 2, header 3, match 4, and
                            // listeners are attached at 1, 2 and 4.
                            int j = 0;

                            for (int i = 0; i < matchesList.size(); i++) {

                                if (!league_country.equals(matchesList.get(i).league_name + ", " + matchesList.get(i).country_name)) {

                                    league_country = matchesList.get(i).league_name + ", " + matchesList.get(i).country_name;

                                    // Header row built with the four-argument constructor. Its
                                    // match fields stay null and its type is "league".
                                    liveMatchesList.add(new LiveMatchesListModel(matchesList.get(i).country_name,
                                            matchesList.get(i).league_name,
                                            matchesList.get(i).league_flag,
                                            "league"));

                                    j = j + 1;
                                }

                                // Copies the staged match into a display row of type "matches".
                                // match_date is the local day and the last argument is the UTC day
                                // used for the Firebase path.
                                liveMatchesList.add(new LiveMatchesListModel(matchesList.get(i).match_key,
                                        matchesList.get(i).team1_full,
                                        matchesList.get(i).team2_full,
                                        matchesList.get(i).team1_short,
                                        matchesList.get(i).team2_short,
                                        matchesList.get(i).team1_flag,
                                        matchesList.get(i).team2_flag,
                                        matchesList.get(i).team1_score,
                                        matchesList.get(i).team2_score,
                                        matchesList.get(i).match_status,
                                        matchesList.get(i).match_time,
                                        matchesList.get(i).country_name,
                                        matchesList.get(i).league_name,
                                        matchesList.get(i).match_id,
                                        matchesList.get(i).match_date,
                                        matchesList.get(i).match_live,
                                        matchesList.get(i).league_flag,
                                        "matches",
                                        matchesList.get(i).date));

                                Log.e("Type :: ", liveMatchesList.get(j).type + " " + j);

                                // Attaches the live listener for the row just added, at index j.
                                setlistner(liveMatchesList, j);

                                j = j + 1;
                            }

                            // Emptied so the next load, or an error callback, starts from an empty
                            // staging list.
                            matchesList.clear();

                            progressBar.setVisibility(View.GONE);
                            reloadImage.setVisibility(View.GONE);
                            notavailLayout.setVisibility(View.GONE);

                            for (int k = 0; k < liveMatchesList.size(); k++) {
                                Log.e("Type :: ", liveMatchesList.get(k).type + " " + k);
                            }

                            // Single redraw after the whole grouped list is built.
                            matchesAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The next day's file could not be parsed, so the list is built from what the
                // previous and selected days gave. The steps match the success path above.
                if (error instanceof ParseError) {

                    if (matchesList.size() == 0) {
                        notavailLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        reloadImage.setVisibility(View.GONE);
                    } else {

                        try {

                            Collections.sort(matchesList);

                            String league_country = "";

                            int j = 0;

                            for (int i = 0; i < matchesList.size(); i++) {

                                if (!league_country.equals(matchesList.get(i).league_name + ", " + matchesList.get(i).country_name)) {

                                    league_country = matchesList.get(i).league_name + ", " + matchesList.get(i).country_name;

                                    liveMatchesList.add(new LiveMatchesListModel(matchesList.get(i).country_name,
                                            matchesList.get(i).league_name,
                                            matchesList.get(i).league_flag,
                                            "league"));

                                    j = j + 1;
                                }

                                liveMatchesList.add(new LiveMatchesListModel(matchesList.get(i).match_key,
                                        matchesList.get(i).team1_full,
                                        matchesList.get(i).team2_full,
                                        matchesList.get(i).team1_short,
                                        matchesList.get(i).team2_short,
                                        matchesList.get(i).team1_flag,
                                        matchesList.get(i).team2_flag,
                                        matchesList.get(i).team1_score,
                                        matchesList.get(i).team2_score,
                                        matchesList.get(i).match_status,
                                        matchesList.get(i).match_time,
                                        matchesList.get(i).country_name,
                                        matchesList.get(i).league_name,
                                        matchesList.get(i).match_id,
                                        matchesList.get(i).match_date,
                                        matchesList.get(i).match_live,
                                        matchesList.get(i).league_flag, "matches",
                                        matchesList.get(i).date));

                                Log.e("Type :: ", liveMatchesList.get(j).type + " " + j);

                                setlistner(liveMatchesList, j);

                                j = j + 1;
                            }

                            matchesList.clear();

                            progressBar.setVisibility(View.GONE);
                            reloadImage.setVisibility(View.GONE);
                            notavailLayout.setVisibility(View.GONE);

                            for (int k = 0; k < liveMatchesList.size(); k++) {
                                Log.e("Type :: ", liveMatchesList.get(k).type + " " + k);
                            }

                            matchesAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                } else {
                    // Network failure on the last day. Pending tagged requests are dropped, the
                    // error is shown with the retry button, and the collected fixtures are
                    // discarded.
                    requestQueue.cancelAll("matchesRequest");

                    Toast.makeText(activity, "Internet Error", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    reloadImage.setVisibility(View.VISIBLE);

                    if(matchesList.size() > 0) {
                        matchesList.clear();
                    }
                }
            }
        });

        requestNext.setTag("matchesRequest");

        requestQueue.add(requestNext);
    }

    /**
     * Keeps one row of list up to date. The listener reads the fixture at fixtures2/<UTC
     * date>/<match_key> and writes score, status and live flag into the row at index. Firebase
     * calls onDataChange once with the current value when the listener is attached and again after
     * each change.
     */
    private void setlistner(final ArrayList<LiveMatchesListModel> list, final int index) throws JSONException {

            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // Any data arriving for a match means there is something to show.
                    if (notavailLayout.getVisibility() == View.VISIBLE) {
                        notavailLayout.setVisibility(View.GONE);
                    }

                    // The penalty score wins only when it exists and is non-empty. Otherwise the
                    // regular score is used. Extra-time scores, which the initial load considers,
                    // are not read here.
                    if (dataSnapshot.child("team1_penalty_score").exists() && !dataSnapshot.child("team1_penalty_score").getValue().toString().equals("")) {
                        if (dataSnapshot.child("team1_penalty_score").getValue() != null) {
                            list.get(index).team1_score = dataSnapshot.child("team1_penalty_score").getValue().toString();
                        }

                        if (dataSnapshot.child("team2_penalty_score").getValue() != null) {
                            list.get(index).team2_score = dataSnapshot.child("team2_penalty_score").getValue().toString();
                        }
                    } else {
                        if (dataSnapshot.child("team1_score").getValue() != null) {
                            list.get(index).team1_score = dataSnapshot.child("team1_score").getValue().toString();
                        }

                        if (dataSnapshot.child("team2_score").getValue() != null) {
                            list.get(index).team2_score = dataSnapshot.child("team2_score").getValue().toString();
                        }
                    }

                    // Each field is copied only when the snapshot carries it, so a missing child
                    // keeps the value from the initial load.
                    if (dataSnapshot.child("match_status").getValue() != null) {
                        list.get(index).match_status = dataSnapshot.child("match_status").getValue().toString();
                    }

                    // The adapter is redrawn only inside this branch. A snapshot without
                    // match_live updates the row's fields, but they appear on screen only at the
                    // next redraw.
                    if (dataSnapshot.child("match_live").getValue() != null) {
                        list.get(index).match_live = dataSnapshot.child("match_live").getValue().toString();
                        matchesAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };

            // The path uses the stored UTC day, not the local day, because the fixture files are
            // keyed by UTC date.
            DatabaseReference databaseReference = firebaseDatabase.getReference().child("fixtures2").child(list.get(index).date).child(list.get(index).match_key);
            databaseReference.addValueEventListener(valueEventListener);

            // Recorded so that getData, onPause and onResume can detach and reattach this exact
            // listener.
            pairsOfDatabaseListners.add(new Pair<>(databaseReference, valueEventListener));
    }

    @Override
    public void onResume() {

        if(adView != null)
            adView.resume();

        super.onResume();
        // Reattaches the listeners removed in onPause. Each one then receives the current value
        // again, so changes made while the fragment was paused show up.
        for (int i = 0; i < pairsOfDatabaseListners.size(); i++) {
            pairsOfDatabaseListners.get(i).first.addValueEventListener(pairsOfDatabaseListners.get(i).second);
        }
    }

    @Override
    public void onPause() {

        if (adView != null)
            adView.pause();

        super.onPause();
        // Listeners are detached but kept in the list, so onResume can restore the same set.
        for (int i = 0; i < pairsOfDatabaseListners.size(); i++) {
            pairsOfDatabaseListners.get(i).first.removeEventListener(pairsOfDatabaseListners.get(i).second);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue means requests still waiting are no longer sent, so no response
        // reaches this fragment after it is destroyed.
        if (requestQueue != null)
            requestQueue.stop();
    }

    /**
     * Draws liveMatchesList as two row types, match cards and league headers. The type is chosen
     * from each row's type string.
     */
    private class MatchRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final int matchesType = 0;
        final int leagueNameType = 1;

        Context c;

        public MatchRecyclerViewAdapter(Context context) {
            c = context;
        }

        @Override
        public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Stays null only for a view type other than the two that getItemViewType can return.
            RecyclerView.ViewHolder holder = null;
            View v;
            LayoutInflater inflater = getLayoutInflater();

            switch (viewType) {

                case matchesType:
                    v = inflater.inflate(R.layout.matches_card, parent, false);
                    holder = new MatchesHolder(v);
                    break;

                case leagueNameType:
                    v = inflater.inflate(R.layout.league_name, parent, false);
                    holder = new LeagueNameHolder(v);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            int itemType = holder.getItemViewType();

            switch (itemType) {

                case matchesType:
                    final MatchesHolder vholder = (MatchesHolder) holder;

                    // The click reads the row at the bound position when it happens. The
                    // match_date extra is the UTC day the fixture is stored under, taken from the
                    // date field.
                    vholder.matchLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), MatchActivity.class)
                                                .putExtra("match_key", liveMatchesList.get(position).match_key)
                                                .putExtra("match_date", liveMatchesList.get(position).date)
                                                .putExtra("team1_full", liveMatchesList.get(position).team1_full)
                                                .putExtra("team2_full", liveMatchesList.get(position).team2_full)
                                                .putExtra("team1_flag", liveMatchesList.get(position).team1_flag)
                                                .putExtra("team2_flag", liveMatchesList.get(position).team2_flag)
                                                .putExtra("team1_score", liveMatchesList.get(position).team1_score)
                                                .putExtra("team2_score", liveMatchesList.get(position).team2_score)
                                                .putExtra("match_time", liveMatchesList.get(position).match_time)
                                                .putExtra("match_status", liveMatchesList.get(position).match_status)
                                                .putExtra("league_name", liveMatchesList.get(position).league_name)
                                                .putExtra("country_name", liveMatchesList.get(position).country_name)
                                                .putExtra("team1_short", liveMatchesList.get(position).team1_short)
                                                .putExtra("team2_short", liveMatchesList.get(position).team2_short)
                                                .putExtra("match_id", liveMatchesList.get(position).match_id));
                        }
                    });

                    // position - 1 is always a valid index for a match row, because row 0 is
                    // always a header.
                    if (liveMatchesList.get(position - 1).type.equals("league")) {

                        // The last match of a group, followed by a header or ending the list, gets
                        // a bottom margin and the rounded bottom background. Every other match
                        // card gets no bottom margin and a flat colour. Both styles are set
                        // explicitly because recycled holders keep the style of the row they
                        // showed before.
                        if ((position + 1) == liveMatchesList.size() || ((position + 1) != liveMatchesList.size() && liveMatchesList.get(position + 1).type.equals("league"))) {

                            // setBackground(Drawable) exists only from API 16, hence the version
                            // check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vholder.mainLayout.getLayoutParams();
                                lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.card_right_left_margin),
                                        0,
                                        getResources().getDimensionPixelOffset(R.dimen.card_right_left_margin),
                                        getResources().getDimensionPixelOffset(R.dimen.card_botton_margin));

                                vholder.mainLayout.setLayoutParams(lp);
                                vholder.mainLayout.setBackground(getResources().getDrawable(R.drawable.bottom_background));
                            }

                        } else {

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vholder.mainLayout.getLayoutParams();
                            lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.card_right_left_margin),
                                    0,
                                    getResources().getDimensionPixelOffset(R.dimen.card_right_left_margin),
                                    0);

                            vholder.mainLayout.setLayoutParams(lp);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                vholder.mainLayout.setBackgroundColor(getResources().getColor(R.color.primaryLight));
                            }
                        }

                    } else {

                        if ((position + 1) == liveMatchesList.size() || ((position + 1) != liveMatchesList.size() && liveMatchesList.get(position + 1).type.equals("league"))) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vholder.mainLayout.getLayoutParams();
                                lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.card_right_left_margin),
                                        0,
                                        getResources().getDimensionPixelOffset(R.dimen.card_right_left_margin),
                                        getResources().getDimensionPixelOffset(R.dimen.card_botton_margin));

                                vholder.mainLayout.setLayoutParams(lp);
                                vholder.mainLayout.setBackground(getResources().getDrawable(R.drawable.bottom_background));
                            }

                        } else {

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vholder.mainLayout.getLayoutParams();
                            lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.card_right_left_margin),
                                    0,
                                    getResources().getDimensionPixelOffset(R.dimen.card_right_left_margin),
                                    0);

                            vholder.mainLayout.setLayoutParams(lp);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                vholder.mainLayout.setBackgroundColor(getResources().getColor(R.color.primaryLight));
                            }
                        }
                    }

                    // A non-empty match_status shows the status and the score. An empty one hides
                    // both and shows the local kick-off time instead.
                    if (!liveMatchesList.get(position).match_status.equals("")) {
                        vholder.match_time.setVisibility(View.GONE);
                        vholder.match_status.setVisibility(View.VISIBLE);
                        vholder.score.setVisibility(View.VISIBLE);

                        vholder.match_status.setText(liveMatchesList.get(position).match_status);
                        vholder.score.setText(liveMatchesList.get(position).team1_score + " - " + liveMatchesList.get(position).team2_score);

                    } else {
                        vholder.match_time.setVisibility(View.VISIBLE);
                        vholder.match_status.setVisibility(View.GONE);
                        vholder.score.setVisibility(View.GONE);
                        vholder.match_time.setText(liveMatchesList.get(position).match_time);
                    }

                    vholder.home_team_name.setText(liveMatchesList.get(position).team1_full);
                    vholder.away_team_name.setText(liveMatchesList.get(position).team2_full);

                    // Flag URLs are loaded into Fresco SimpleDraweeViews from the URL strings in
                    // the row.
                    vholder.team1_flag.setImageURI(Uri.parse(liveMatchesList.get(position).team1_flag));
                    vholder.team2_flag.setImageURI(Uri.parse(liveMatchesList.get(position).team2_flag));

                    break;
                case leagueNameType:

                    final LeagueNameHolder leagueHolder = (LeagueNameHolder) holder;
                    // The header shows the same "league, country" text that the rows are grouped
                    // and sorted by.
                    leagueHolder.leagueName.setText(liveMatchesList.get(position).league_name + ", " + liveMatchesList.get(position).country_name);
                    leagueHolder.leagueFlag.setImageURI(Uri.parse(liveMatchesList.get(position).league_flag));
                    break;
            }

        }

        @Override
        public int getItemCount() {
            return liveMatchesList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than "league" is drawn as a match card.
            return liveMatchesList.get(position).type.equals("league")?leagueNameType:matchesType;
        }

        /**
         * Holds the views of one match card. The fields are looked up once, when the card is first
         * inflated.
         */
        private class MatchesHolder extends RecyclerView.ViewHolder {

            TextView score;
            TextView match_status;
            TextView home_team_name, away_team_name;
            SimpleDraweeView team1_flag, team2_flag;
            TextView match_time;
            RelativeLayout matchLayout;
            RelativeLayout mainLayout;
            RelativeLayout matchbBookmarkLayout;
            ImageView bookmark_img;


            public MatchesHolder(View view) {
                super(view);

                mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
                matchLayout = (RelativeLayout) view.findViewById(R.id.matchLayout);
                home_team_name = (TextView) view.findViewById(R.id.team1_full);
                away_team_name = (TextView) view.findViewById(R.id.team2_full);
                team1_flag = (SimpleDraweeView) view.findViewById(R.id.team1_flag);
                team2_flag = (SimpleDraweeView) view.findViewById(R.id.team2_flag);
                score = (TextView) view.findViewById(R.id.live_score);
                match_status = (TextView) view.findViewById(R.id.match_status);
                match_time = (TextView) view.findViewById(R.id.match_time);
             }
        }

        private class LeagueNameHolder extends RecyclerView.ViewHolder {

            TextView leagueName;
            SimpleDraweeView leagueFlag;

            public LeagueNameHolder(View view) {
                super(view);
                leagueName = (TextView) view.findViewById(R.id.league_name);
                leagueFlag = (SimpleDraweeView) view.findViewById(R.id.leagueFlag);
            }
        }
    }

    /**
     * One row of either list. It is either a league header or a match, distinguished by type. Its
     * compareTo is used by Collections.sort in getNextData.
     */
    private class LiveMatchesListModel implements Comparable {
        String type;

        /**
         * The short team names default to "", so header rows built with the four-argument
         * constructor hold "" there instead of null.
         */
        String match_key, team1_full, team2_full, team1_score, team2_score, team1_short = "", team2_short = "", match_live;
        String team1_flag, team2_flag, match_status, match_time, country_name, league_name, league_flag, match_id, match_date;
        /**
         * UTC day the fixture is stored under. It is used for the Firebase path and for the
         * match_date intent extra, while match_date holds the local day.
         */
        String date;

        /**
         * Note the parameter order: match_date is the local day, and the final matchDate is the
         * UTC day, which is stored in date.
         */
        public LiveMatchesListModel(String match_key, String team1_full, String team2_full, String team1_short, String team2_short, String team1_flag, String team2_flag, String team1_score, String team2_score, String match_status, String match_time, String country_name, String league_name, String match_id, String match_date, String match_live, String league_flag, String type, String matchDate) {

            this.match_key = match_key;
            this.team1_full = team1_full;
            this.team2_full = team2_full;

            this.team1_short = team1_short;
            this.team2_short = team2_short;

            this.team1_flag = team1_flag;
            this.team2_flag = team2_flag;

            this.team1_score = team1_score;
            this.team2_score = team2_score;
            this.match_status = match_status;
            this.match_time = match_time;

            this.league_name = league_name;
            this.country_name = country_name;

            this.match_id = match_id;
            this.match_date = match_date;

            this.match_live = match_live;
            this.type = type;
            this.league_flag = league_flag;

            this.date = matchDate;
        }

        /**
         * Header constructor. Only the league, country, flag and type are set, and the other
         * fields stay null apart from the short team names.
         */
        public LiveMatchesListModel(String country_name, String league_name, String league_flag, String type) {

            this.country_name = country_name;
            this.league_name = league_name;
            this.league_flag = league_flag;
            this.type = type;
        }

        @Override
        public int compareTo(@NonNull Object o) {

            // Orders by the case-sensitive String order of "league, country". The argument is cast
            // without a check, so only rows of this type may be compared.
            String s1 = league_name + ", " + country_name;
            String s2 = ((LiveMatchesListModel) o).league_name + ", " + ((LiveMatchesListModel) o).country_name;

            return s1.compareTo(s2);
        }
    }

    /**
     * Today's date in the "dd MMM yyyy" form used by the date label. The month name comes from the
     * default locale, while the calendar listener always uses English abbreviations.
     */
    private String getToday() {

        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        return simpleDateFormat.format(date);
    }
}
