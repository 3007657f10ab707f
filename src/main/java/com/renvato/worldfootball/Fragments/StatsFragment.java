/*
 * Shows ten fixed match statistics as rows of home and away values with proportional bars, for the
 * match named by the "match_date" and "match_key" arguments. onCreate fills statsList with ten
 * placeholder rows in a fixed order, and onCreateView wires the list and calls getData, which
 * fetches the match's statistics once over HTTP with Volley. When that fetch returns a non-empty
 * object or fails with a ParseError, setlistner attaches a live database listener on the same
 * path, and onPause and onResume detach and reattach it. Both the fetch and the listener overwrite
 * rows of statsList by index and redraw the adapter, whose rows stay hidden until haveData is
 * true.
 */
package com.renvato.worldfootball.Fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renvato.worldfootball.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerViewAdapter adapter;
    /**
     * After onCreate this always holds exactly ten rows; later updates only replace entries at
     * indices 0 to 9, so the order built in onCreate decides which row each statistic lands in.
     */
    ArrayList<StatModel> statsList = new ArrayList<>();
    FirebaseDatabase firebaseDatabase;
    /**
     * Stays null until setlistner first runs; onPause and onResume check it before touching the
     * listener, so they do nothing before the first fetch has succeeded or hit a ParseError.
     */
    DatabaseReference databaseReference = null;
    ValueEventListener valueEventListener = null;
    ProgressBar progressBar;
    RelativeLayout notAvailLayout;
    ImageView reload;

    String match_date;
    String match_key;

    String connectionUrl = "https://sample-project.example";
    /**
     * Scratch fields shared by onCreate, the fetch callback and the live listener, each of which
     * overwrites them before building a StatModel; "-" is the value every row shows before data
     * arrives.
     */
    String team1 = "-", team2 = "-";
    String name = "";

    /**
     * Read by onBindViewHolder to hide every row until a non-empty response or snapshot has
     * arrived; any error response sets it back to false.
     */
    boolean haveData = false;
    Display display;
    /**
     * Pixel width taken once in onCreate; onBindViewHolder halves it, less the side margins, to
     * get the widest a bar can be.
     */
    int screenWidth;
    RequestQueue requestQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same database instance serves the REST URL built in getData and the live reference
        // built in setlistner, so both read the same node.
        firebaseDatabase = FirebaseDatabase.getInstance(connectionUrl);
        // One queue serves every fetch and reload, and stops with the fragment.
        requestQueue = Volley.newRequestQueue(getActivity());
        // Without arguments both keys stay null, and string concatenation then puts the text
        // "null" into the request URL.
        if (getArguments() != null) {
            match_date = getArguments().getString("match_date");
            match_key = getArguments().getString("match_key");
        }

        display = getActivity().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();

        // Builds the rows in the same order that the fetch and the listener use as indices, for
        // example "Corners" at index 3 and "Treatments" at index 9.
        for (int i = 0; i < 10; i++) {
            switch (i) {
                case 0:
                    name = "Possession (%)";
                    break;
                case 1:
                    name = "Shots on target";
                    break;
                case 2:
                    name = "Shots off target";
                    break;
                case 3:
                    name = "Corners";
                    break;
                case 4:
                    name = "Yellow cards";
                    break;
                case 5:
                    name = "Red cards";
                    break;
                case 6:
                    name = "Goal kicks";
                    break;
                case 7:
                    name = "Off sides";
                    break;
                case 8:
                    name = "Fouls";
                    break;
                case 9:
                    name = "Treatments";
                    break;
            }

            statsList.add(new StatModel(name, team1, team2));
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stats_fragment, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        notAvailLayout = view.findViewById(R.id.notAvailLayout);
        reload = view.findViewById(R.id.reload);
        // A tap re-runs the whole fetch, which hides the button again and, on success, replaces
        // the live listener.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        adapter = new RecyclerViewAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Runs only after the adapter is set, because its callbacks call
        // adapter.notifyDataSetChanged and change the views found above.
        getData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the latest listener that setlistner built, so the rows catch up with any
        // change made while paused.
        if (databaseReference != null) {
            databaseReference.addValueEventListener(valueEventListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, no snapshot reaches the listener, so the list does not change until
        // onResume.
        if (databaseReference != null) {
            databaseReference.removeEventListener(valueEventListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }


    private void getData() {

        // Only the progress bar shows while the request is in flight; the callbacks later choose
        // between the list, the not-available layout and the reload button.
        progressBar.setVisibility(View.VISIBLE);
        reload.setVisibility(View.GONE);
        notAvailLayout.setVisibility(View.GONE);


        // Same node as the live reference in setlistner, in the REST form ending in ".json"; with
        // a null request body this JsonObjectRequest is sent as a GET.
        JsonObjectRequest request = new JsonObjectRequest(connectionUrl + "/statistics/" + match_date + "/" + match_key + ".json", null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // An empty object changes nothing here: haveData is not set, the progress
                        // bar stays visible and no listener is attached.
                        if (response.length() > 0) {

                            haveData = true;

                            try {

                                // Each key present replaces the row at its fixed index, and a
                                // missing key leaves that row as it was; getString also turns a
                                // number such as 12 into "12", the text form the adapter parses.
                                if (response.has("possession")) {
                                    JSONObject jsonObject = response.getJSONObject("possession");
                                    name = "Possession (%)";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(0, new StatModel(name, team1, team2));
                                }

                                if (response.has("shots_on_target")) {
                                    JSONObject jsonObject = response.getJSONObject("shots_on_target");
                                    name = "Shots on target";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(1, new StatModel(name, team1, team2));
                                }

                                if (response.has("shots_off_target")) {
                                    JSONObject jsonObject = response.getJSONObject("shots_off_target");
                                    name = "Shots off target";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(2, new StatModel(name, team1, team2));
                                }

                                if (response.has("corners")) {
                                    JSONObject jsonObject = response.getJSONObject("corners");
                                    name = "Corners";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(3, new StatModel(name, team1, team2));
                                }

                                if (response.has("yellow_cards")) {
                                    JSONObject jsonObject = response.getJSONObject("yellow_cards");
                                    name = "Yellow cards";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(4, new StatModel(name, team1, team2));
                                }

                                if (response.has("red_cards")) {
                                    JSONObject jsonObject = response.getJSONObject("red_cards");
                                    name = "Red cards";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(5, new StatModel(name, team1, team2));
                                }

                                if (response.has("goal_kicks")) {
                                    JSONObject jsonObject = response.getJSONObject("goal_kicks");
                                    name = "Goal kicks";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(6, new StatModel(name, team1, team2));
                                }

                                if (response.has("off_sides")) {
                                    JSONObject jsonObject = response.getJSONObject("off_sides");
                                    name = "Off sides";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(7, new StatModel(name, team1, team2));
                                }

                                if (response.has("fouls")) {
                                    JSONObject jsonObject = response.getJSONObject("fouls");
                                    name = "Fouls";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(8, new StatModel(name, team1, team2));
                                }

                                if (response.has("treatments")) {
                                    JSONObject jsonObject = response.getJSONObject("treatments");
                                    name = "Treatments";
                                    team1 = jsonObject.getString("home");
                                    team2 = jsonObject.getString("away");
                                    statsList.set(9, new StatModel(name, team1, team2));
                                }

                            } catch (JSONException e) {
                                // A statistic without "home" or "away" throws on getString and
                                // ends the block, so statistics after it keep their earlier
                                // values, while the list is still redrawn below.
                                e.printStackTrace();
                            }
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                            // The live listener starts only after a non-empty fetch; a reload that
                            // succeeds calls this again and replaces the earlier listener.
                            setlistner();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        haveData = false;
                        // Volley reports a ParseError when the body cannot be read as a JSON
                        // object. The not-available layout is shown instead of the reload button,
                        // and a listener is still attached so that data written later appears.
                        if (error instanceof ParseError) {
                            notAvailLayout.setVisibility(View.VISIBLE);
                            reload.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            setlistner();
                        } else {
                            // The fragment may have been left before the request failed.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Internet Error", Toast.LENGTH_LONG).show();
                            }
                            // Network and server errors offer the reload button and attach no
                            // listener, so a retry goes back through getData and the HTTP fetch.
                            reload.setVisibility(View.VISIBLE);
                            notAvailLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

        requestQueue.add(request);

    }

    /**
     * Points the listener at statistics, then match_date, then match_key. Firebase calls
     * onDataChange once with the current value when the listener is attached and again on each
     * change, so the rows follow the database.
     */
    private void setlistner() {

        // A listener from an earlier fetch is detached before it is replaced.
        if (databaseReference != null) {
            databaseReference.removeEventListener(valueEventListener);
        }
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A node that is absent or has no children leaves the list and haveData untouched.
                if (dataSnapshot.getChildrenCount() != 0) {

                    haveData = true;

                    // Live data arriving after a ParseError hides the not-available view. A
                    // statistic that lacks its home or away value leaves its row as it was.
                    if (notAvailLayout.getVisibility() == View.VISIBLE) {
                        notAvailLayout.setVisibility(View.GONE);
                    }

                    if (dataSnapshot.child("possession").child("home").exists() && dataSnapshot.child("possession").child("away").exists()) {
                        name = "Possession (%)";
                        // getValue().toString() turns a stored number such as 7 into "7", the same
                        // text form the fetch produces, so both sources feed onBindViewHolder
                        // alike.
                        team1 = dataSnapshot.child("possession").child("home").getValue().toString();
                        team2 = dataSnapshot.child("possession").child("away").getValue().toString();
                        statsList.set(0, new StatModel(name, team1, team2));
                    }

                    if (dataSnapshot.child("shots_on_target").child("home").exists() && dataSnapshot.child("shots_on_target").child("away").exists()) {
                        name = "Shots on target";
                        team1 = dataSnapshot.child("shots_on_target").child("home").getValue().toString();
                        team2 = dataSnapshot.child("shots_on_target").child("away").getValue().toString();
                        statsList.set(1, new StatModel(name, team1, team2));
                    }

                    if (dataSnapshot.child("shots_off_target").child("home").exists() && dataSnapshot.child("shots_off_target").child("away").exists()) {
                        name = "Shots off target";
                        team1 = dataSnapshot.child("shots_off_target").child("home").getValue().toString();
                        team2 = dataSnapshot.child("shots_off_target").child("away").getValue().toString();
                        statsList.set(2, new StatModel(name, team1, team2));
                    }

                    if (dataSnapshot.child("corners").child("home").exists() && dataSnapshot.child("corners").child("away").exists()) {
                        name = "Corners";
                        team1 = dataSnapshot.child("corners").child("home").getValue().toString();
                        team2 = dataSnapshot.child("corners").child("away").getValue().toString();
                        statsList.set(3, new StatModel(name, team1, team2));
                    }

                    if (dataSnapshot.child("yellow_cards").child("home").exists() && dataSnapshot.child("yellow_cards").child("away").exists()) {
                        name = "Yellow cards";
                        team1 = dataSnapshot.child("yellow_cards").child("home").getValue().toString();
                        team2 = dataSnapshot.child("yellow_cards").child("away").getValue().toString();
                        statsList.set(4, new StatModel(name, team1, team2));
                    }

                    if (dataSnapshot.child("red_cards").child("home").exists() && dataSnapshot.child("red_cards").child("away").exists()) {
                        name = "Red cards";
                        team1 = dataSnapshot.child("red_cards").child("home").getValue().toString();
                        team2 = dataSnapshot.child("red_cards").child("away").getValue().toString();
                        statsList.set(5, new StatModel(name, team1, team2));
                    }

                    if (dataSnapshot.child("goal_kicks").child("home").exists() && dataSnapshot.child("goal_kicks").child("away").exists()) {
                        name = "Goal kicks";
                        team1 = dataSnapshot.child("goal_kicks").child("home").getValue().toString();
                        team2 = dataSnapshot.child("goal_kicks").child("away").getValue().toString();
                        statsList.set(6, new StatModel(name, team1, team2));
                    }

                    if (dataSnapshot.child("off_sides").child("home").exists() && dataSnapshot.child("off_sides").child("away").exists()) {
                        name = "Off sides";
                        team1 = dataSnapshot.child("off_sides").child("home").getValue().toString();
                        team2 = dataSnapshot.child("off_sides").child("away").getValue().toString();
                        statsList.set(7, new StatModel(name, team1, team2));
                    }

                    if (dataSnapshot.child("fouls").child("home").exists() && dataSnapshot.child("fouls").child("away").exists()) {
                        name = "Fouls";
                        team1 = dataSnapshot.child("fouls").child("home").getValue().toString();
                        team2 = dataSnapshot.child("fouls").child("away").getValue().toString();
                        statsList.set(8, new StatModel(name, team1, team2));
                    }

                    if (dataSnapshot.child("treatments").child("home").exists() && dataSnapshot.child("treatments").child("away").exists()) {
                        name = "Treatments";
                        team1 = dataSnapshot.child("treatments").child("home").getValue().toString();
                        team2 = dataSnapshot.child("treatments").child("away").getValue().toString();
                        statsList.set(9, new StatModel(name, team1, team2));
                    }

                    // Redraws every row, since any of the ten may have changed in one snapshot.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // Each call builds a new listener and replaces both fields, once the earlier listener is
        // detached. onPause and onResume act only on the latest pair, and while the fragment is
        // paused onResume attaches it.
        databaseReference = firebaseDatabase.getReference().child("statistics").child(match_date).child(match_key);
        // Needed when the fetch returns while the fragment is already resumed, because onResume
        // has run before this listener existed and will not attach it.
        if (isResumed()) {
            databaseReference.addValueEventListener(valueEventListener);
        }
    }


    /**
     * One row of the list: the statistic label plus the home and away values, kept as display text
     * and parsed only when drawn.
     */
    private class StatModel {
        String name;
        String team1;
        String team2;

        public StatModel(String name, String team1, String team2) {
            this.name = name;
            this.team1 = team1;
            this.team2 = team2;
        }
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater;

        public RecyclerViewAdapter(Context context) {

            // The inflater comes from the activity context passed in onCreateView and builds each
            // row from stat_layout.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View view = inflater.inflate(R.layout.stat_layout, viewGroup, false);

            return new StatHolder(view);
        }

        /**
         * Chooses margins and background by position, sets the three texts, shows or hides the row
         * by haveData, then sizes the two bars from each side's share of the total.
         */
        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder genericViewHolder, int position) {
            StatHolder holder = (StatHolder) genericViewHolder;

            /* Setting the blacground acoording to the position */
            if (position == 0) {

                // Every branch sets both margins and background because recycled holders keep
                // those from the position they showed last; the first row gets the rounded top,
                // the last row, index 9, the rounded bottom, and rows 1 to 8 the middle style.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.main_layout.getLayoutParams();
                    rl.setMargins(30, 20, 30, 0);
                    holder.main_layout.setLayoutParams(rl);

                    holder.main_layout.setBackground(getResources().getDrawable(R.drawable.round_tob_background));
                }
            } else if (position == statsList.size() - 1) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.main_layout.getLayoutParams();
                    rl.setMargins(30, 0, 30, 20);
                    holder.main_layout.setLayoutParams(rl);

                    holder.main_layout.setBackground(getResources().getDrawable(R.drawable.round_bottom_background));
                }
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.main_layout.getLayoutParams();
                    rl.setMargins(30, 0, 30, 0);
                    holder.main_layout.setLayoutParams(rl);

                    holder.main_layout.setBackground(getResources().getDrawable(R.drawable.middle_background));
                }
            }

            holder.stat_name.setText(statsList.get(position).name);
            holder.team1.setText(statsList.get(position).team1);
            holder.team2.setText(statsList.get(position).team2);

            /* Setting the HIDE and SHOW states of the layout */
            if (!haveData)
                holder.main_layout.setVisibility(View.GONE);
            else
                holder.main_layout.setVisibility(View.VISIBLE);


            // Parses the home value digit by digit, where charAt(i) - 48 turns a digit character
            // into its value: "125" gives 1*100 + 2*10 + 5 = 125, "12" gives 12 and "7" gives 7,
            // while text of four or more characters adds nothing and leaves 0.
            int _team1 = 0;
            int _team2 = 0;

            for (int i = 0; i < statsList.get(position).team1.length(); i++) {

                int d = statsList.get(position).team1.charAt(i) - 48;

                if (statsList.get(position).team1.length() == 3) {
                    if (i == 0) {
                        _team1 += d * 100;
                    } else if (i == 1) {
                        _team1 += d * 10;
                    } else {
                        _team1 += d * 1;
                    }
                } else if (statsList.get(position).team1.length() == 2) {
                    if (i == 0) {
                        _team1 += d * 10;
                    } else {
                        _team1 += d * 1;
                    }
                } else if (statsList.get(position).team1.length() == 1) {
                    _team1 = d;
                }
            }

            // Same parse for the away value, so both sides are handled alike before the shares are
            // compared.
            for (int i = 0; i < statsList.get(position).team2.length(); i++) {

                int d = statsList.get(position).team2.charAt(i) - 48;

                if (statsList.get(position).team2.length() == 3) {
                    if (i == 0) {
                        _team2 += d * 100;
                    } else if (i == 1) {
                        _team2 += d * 10;
                    } else {
                        _team2 += d * 1;
                    }
                } else if (statsList.get(position).team2.length() == 2) {
                    if (i == 0) {
                        _team2 += d * 10;
                    } else {
                        _team2 += d * 1;
                    }
                } else if (statsList.get(position).team2.length() == 1) {
                    _team2 = d;
                }
            }

            /* A 0-0 stat has no share to split */
            int total = _team1 + _team2;
            // The share is worked out in int arithmetic and only then widened to float, so values
            // 12 and 8 give 60 and 40, while 2 and 1 give 66 and 33 rather than fractions.
            float _team1_per = total == 0 ? 0 : (_team1 * 100) / total;
            float _team2_per = total == 0 ? 0 : (_team2 * 100) / total;


            /* Setting width from accourding to the percentage */

            int max_width = (screenWidth - (2 * getResources().getDimensionPixelSize(R.dimen.marginRightLeft))) / 2;

            // The larger value's bar takes the red drawable and the smaller one the green, and a
            // tie makes both green; each bar's width is its share of max_width, so with max_width
            // 500 and shares 60 and 40 the bars are 300 and 200 pixels.
            if (_team1 > _team2) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The float product is cast to int before the division by 100, so the width is
                    // rounded down to whole pixels.
                    holder.team1_scale.getLayoutParams().width = (int) (max_width * _team1_per) / 100;
                    holder.team1_scale.setBackground(getResources().getDrawable(R.drawable.stat_red_side1));

                    holder.team2_scale.getLayoutParams().width = (int) (max_width * _team2_per) / 100;
                    holder.team2_scale.setBackground(getResources().getDrawable(R.drawable.stat_green_side2));
                }
            } else if (_team2 > _team1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.team1_scale.getLayoutParams().width = (int) (max_width * _team1_per) / 100;
                    holder.team1_scale.setBackground(getResources().getDrawable(R.drawable.stat_green_side1));

                    holder.team2_scale.getLayoutParams().width = (int) (max_width * _team2_per) / 100;
                    holder.team2_scale.setBackground(getResources().getDrawable(R.drawable.stat_red_side2));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.team1_scale.getLayoutParams().width = (int) (max_width * _team1_per) / 100;
                    holder.team1_scale.setBackground(getResources().getDrawable(R.drawable.stat_green_side1));

                    holder.team2_scale.getLayoutParams().width = (int) (max_width * _team2_per) / 100;
                    holder.team2_scale.setBackground(getResources().getDrawable(R.drawable.stat_green_side2));
                }
            }

        }

        @Override
        public int getItemCount() {
            // Always 10, because statsList is filled only in onCreate and afterwards changed in
            // place with set.
            return statsList.size();
        }

        /**
         * Holds the views of one row; main_layout is the view that onBindViewHolder restyles,
         * shows and hides, and the two scale views are the bars it sizes.
         */
        private class StatHolder extends RecyclerView.ViewHolder {

            TextView team1;
            TextView team1_scale;
            TextView team2;
            TextView team2_scale;
            TextView stat_name;
            RelativeLayout layout;
            RelativeLayout main_layout;

            public StatHolder(View view) {
                super(view);

                team1 = view.findViewById(R.id.team1);
                team1_scale = view.findViewById(R.id.team1_scale);
                team2 = view.findViewById(R.id.team2);
                team2_scale = view.findViewById(R.id.team2_scale);
                stat_name = view.findViewById(R.id.stat_name);
                layout = view.findViewById(R.id.layout);
                main_layout = view.findViewById(R.id.mainLayout);

            }
        }

    }
}
