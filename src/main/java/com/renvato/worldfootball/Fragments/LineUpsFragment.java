/*
 * Shows one match's lineups, one team at a time, read with Volley from a realtime database path
 * built from the match date and key in the fragment arguments. Creating the view, picking a tab or
 * pressing reload calls getData with "team1" or "team2". A reply fills three lists (starters,
 * coaches, substitutes) that the inner adapter reads in place to build one scrolling list with a
 * heading per section. tabPosition ties the two together: getData applies a reply only while its
 * team's tab is still selected. Volley delivers replies on the main thread, so the lists only
 * change there.
 */
package com.renvato.worldfootball.Fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineUpsFragment extends Fragment {

    /**
     * Index of the selected tab, 0 or 1; adding 1 gives the team key, so 1 maps to "team2". It
     * lives on the fragment, so a recreated view selects the same tab again.
     */
    int tabPosition = 0;
    ProgressBar progressBar;
    /**
     * Path parts of the fetch URL, read once in onCreate and used by every getData call.
     */
    String match_date,match_key;
    DatabaseReference databaseReference = null;
    ValueEventListener valueEventListener = null;
    FirebaseDatabase firebaseDatabase;  String connectionUrl = "https://football-db.example";
    /**
     * These three lists are cleared and refilled by each applied reply and read directly by the
     * adapter. They belong to the fragment rather than the view, so they survive view recreation.
     */
    ArrayList<LineupModel> playerList = new ArrayList<>();
    ArrayList<LineupModel> coachlist = new ArrayList<>();
    ArrayList<LineupModel> substitutesList = new ArrayList<>();
    TabLayout tabs;
    RecyclerView recyclerView;
    RelativeLayout lineupLayout;
    RelativeLayout notAvailLayout;
    TextView textView;
    /**
     * Shown beside the LineUps heading; each applied reply resets it to empty.
     */
    String formation;
    RecyclerView.LayoutManager layoutManager;
    RecyclerViewAdapter adapter;
    ImageView reload;
    RequestQueue requestQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseDatabase = FirebaseDatabase.getInstance(connectionUrl);
        // One queue serves every fetch, and stops with the fragment.
        requestQueue = Volley.newRequestQueue(getActivity());
        Log.d("Lineups Fragment","on create called");
        if(getArguments()!=null)
        {
            match_date = getArguments().getString("match_date");
            match_key = getArguments().getString("match_key");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lineup_fragment,container,false);
        Log.d("Lineups Fragment","on create  view called");
        progressBar = view.findViewById(R.id.progressBar);
        lineupLayout = view.findViewById(R.id.lineupLayout);
        reload = view.findViewById(R.id.reload);
        notAvailLayout = view.findViewById(R.id.notAvailLayout);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the team whose tab is selected.
                getData("team" + (tabPosition + 1));
            }
        });
        tabs = view.findViewById(R.id.tabs);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerViewAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        tabs = view.findViewById(R.id.tabs);
        textView = view.findViewById(R.id.text);
        // The value "-" marks the short names as unknown; both tabs then keep the labels set in
        // the layout.
        if(!getArguments().getString("team1_short").equals("-")) {
            tabs.getTabAt(0).setText(getArguments().getString("team1_short"));
            tabs.getTabAt(1).setText(getArguments().getString("team2_short"));
        }
        // Each tab switch refetches instead of keeping the other team's rows; unselect and
        // reselect do nothing.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition())
                {
                    case 0:
                        tabPosition = 0;
                        getData("team1");
                        break;
                    case 1:
                        tabPosition = 1;
                        getData("team2");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // On a fresh view tab 0 is already selected, so select() reaches onTabReselected, which
        // does nothing; the explicit fetch below covers that case. When tabPosition is 1, select()
        // fires onTabSelected and fetches team2.
        TabLayout.Tab tab = tabs.getTabAt(tabPosition);
        tab.select();
        // playerList is still filled when only the view was recreated, so the new adapter shows
        // the kept rows at once and no fetch is made.
        if(playerList.isEmpty()) { Log.d("Line ups Fragemt","get data called"); getData("team1");}
        return view;
    }

/**
 * Requests the whole lineup node of the match and keeps only the child named by type. Appending
 * ".json" to a database path makes it a REST read; with date D and key K the URL is connectionUrl
 * + "/lineups/D/K.json". The spinner shown first is hidden again by the listeners below.
 */
private void getData(final String type)
{
    progressBar.setVisibility(View.VISIBLE);
    JsonObjectRequest jsonObjectRequest
            = new JsonObjectRequest(connectionUrl+"/lineups/"+match_date+"/"+match_key+".json",
            null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // An empty object changes nothing, so the lists and the visible views stay as
                    // they were. So does a late answer for the team whose tab was left.
                    if(jsonObject.length()>0 && type.equals("team" + (tabPosition + 1))) {
                        // Undoes the hidden state an earlier error may have left.
                        tabs.setVisibility(View.VISIBLE);
                        // Emptied first so the previous team's rows never mix with the new ones.
                        if (playerList.size() > 0) {
                            playerList.clear();
                        }
                        if (coachlist.size() > 0) {
                            coachlist.clear();
                        }
                        if (substitutesList.size() > 0) {
                            substitutesList.clear();
                        }
                        formation = "";
                        try {

                            // getJSONObject throws when the team key is absent, and the catch then
                            // leaves all three lists empty. A missing section key only leaves that
                            // section empty, but an entry lacking lineup_player or lineup_position
                            // throws and stops parsing there, keeping the rows already added.
                            JSONObject teamObj = jsonObject.getJSONObject(type);
                            if(teamObj.has("coach") )
                            {
                                JSONArray jsonArray = teamObj.getJSONArray("coach");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String player = obj.getString("lineup_player");
                                    String position = obj.getString("lineup_position");
                                    coachlist.add(new LineupModel(player, position));
                                }
                            }

                            if(teamObj.has("starting_lineups")) {
                                JSONArray jsonArray = teamObj.getJSONArray("starting_lineups");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String player = obj.getString("lineup_player");
                                    String position = obj.getString("lineup_position");
                                    playerList.add(new LineupModel(player, position));
                                }
                            }
                            if(teamObj.has("substitutes")) {
                                JSONArray jsonArray = teamObj.getJSONArray("substitutes");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String player = obj.getString("lineup_player");
                                    String position = obj.getString("lineup_position");
                                    substitutesList.add(new LineupModel(player, position));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after a JSONException too, so whatever was parsed is shown and the
                        // reload button is hidden.
                        progressBar.setVisibility(View.GONE);
                        reload.setVisibility(View.GONE);
                        notAvailLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A parse error means no lineup is stored for this match
            if (error instanceof ParseError) {
                notAvailLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tabs.setVisibility(View.GONE);
            }
            else {
                // Any failure other than a parse error is treated as a connection problem. The
                // reload button is shown to retry the fetch.
                // The fragment may have been left before the request failed.
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Internet Error." , Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
                tabs.setVisibility(View.GONE);
            }
        }
    });

    requestQueue.add(jsonObjectRequest);
}

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Lineups Fragment","on pause called");
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Lineups Fragment","on resume called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    // Rows: lineup heading, players, coach heading, coaches, substitutes heading, substitutes
    private class RecyclerViewAdapter extends RecyclerView.Adapter{

        /**
         * getItemViewType returns one of these two types, onCreateViewHolder picks the layout by
         * it, and onBindViewHolder casts the holder by the same index rules, so the three methods
         * must agree on which rows are headings.
         */
        Context c; LayoutInflater inflater; final int headingType = 0,playerType = 1;
        public RecyclerViewAdapter(Context c) { this.c = c; inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if(viewType == headingType)
            {
                View view = inflater.inflate(R.layout.heading_formation_layout,parent,false);
                viewHolder = new HeadingHolder(view);
            }
            else
            {
                View view = inflater.inflate(R.layout.player_name_layout,parent,false);
                viewHolder = new PlayerHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // With P players, C coaches and S substitutes the rows are: 0 heading, 1..P players,
            // P+1 coach heading, P+2..P+C+1 coaches, P+C+2 substitutes heading, then the
            // substitutes up to P+C+S+2. For P=11, C=1, S=7: coach heading 12, coach 13,
            // substitutes heading 14, substitutes 15..21.
            if(position == 0)
            {
                HeadingHolder vholder = (HeadingHolder)holder;
                if(playerList.size()>0)
                {
                    vholder.heading.setText("LineUps");
                    vholder.formation.setText(formation);
                }
                else vholder.heading.setText("");
            }
            else if(position >= 1 && position <= playerList.size())
            {
                PlayerHolder vholder = (PlayerHolder)holder;
                // Each branch sets the background and all four margins because a recycled holder
                // still carries the styling of the row it last showed. View.setBackground exists
                // only from API 16, hence the version check. The first row gets a rounded top and
                // a 20 top margin, the last a rounded bottom and a 15 bottom margin, the rest
                // flat, so each section reads as one card.
                if(position == 1) {if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vholder.main_layout.getLayoutParams();lp.setMargins(30, 20, 30, 0);vholder.main_layout.setLayoutParams(lp);vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.round_tob_background)); }}
                else if(position == playerList.size()) {if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vholder.main_layout.getLayoutParams();lp.setMargins(30,0,30,15);vholder.main_layout.setLayoutParams(lp);vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.round_bottom_background));}}
                else {if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vholder.main_layout.getLayoutParams();lp.setMargins(30,0,30,0); vholder.main_layout.setLayoutParams(lp);vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.middle_background));}}
                // Minus one because row 0 is the heading.
                vholder.playerName.setText(playerList.get(position-1).name);
            }
            else if(position == playerList.size()+1) {HeadingHolder vholder = (HeadingHolder)holder;if(coachlist.size()>0){vholder.heading.setText("Coach");}else{vholder.heading.setText("");}vholder.formation.setText("");}
            else if(position >= playerList.size() +2 && position <= playerList.size()+coachlist.size()+1)
            {
                PlayerHolder vholder = (PlayerHolder)holder;
                // A lone coach is both the first and the last row of its section, so it gets the
                // full card background and both the top and bottom margins.
                if(coachlist.size()>1) {
                    if (position == playerList.size() + 2) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vholder.main_layout.getLayoutParams();
                            lp.setMargins(30, 20, 30, 0);
                            vholder.main_layout.setLayoutParams(lp);
                            vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.round_tob_background));
                        }
                    } else if (position == playerList.size() + coachlist.size() + 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vholder.main_layout.getLayoutParams();
                            lp.setMargins(30, 0, 30, 15);
                            vholder.main_layout.setLayoutParams(lp);
                            vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.round_bottom_background));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vholder.main_layout.getLayoutParams();
                            lp.setMargins(30, 0, 30, 0);
                            vholder.main_layout.setLayoutParams(lp);
                            vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.middle_background));
                        }
                    }
                }else{
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vholder.main_layout.getLayoutParams();
                        lp.setMargins(30,20,30,15);
                        vholder.main_layout.setLayoutParams(lp);
                        vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.matches_card));
                    }
                }
                // The coach section starts two rows after the players; with P=11, row 13 maps to
                // coachlist index 0.
                vholder.playerName.setText(coachlist.get(position-(playerList.size()+2)).name);
            }
            else if(position == playerList.size()+coachlist.size()+2) {HeadingHolder vholder = (HeadingHolder)holder;if(substitutesList.size()>0){vholder.heading.setText("Substitutes");}else{vholder.heading.setText("");}vholder.formation.setText("");}
            else if(position >= playerList.size()+coachlist.size()+3 && position <= playerList.size()+coachlist.size()+substitutesList.size()+2)
            {
                PlayerHolder vholder = (PlayerHolder)holder;
                if(position == playerList.size()+coachlist.size()+3){if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vholder.main_layout.getLayoutParams(); lp.setMargins(30,20,30,0); vholder.main_layout.setLayoutParams(lp); vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.round_tob_background)); }}
                else if(position == playerList.size()+coachlist.size()+substitutesList.size()+2) {if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vholder.main_layout.getLayoutParams(); lp.setMargins(30,0,30,15); vholder.main_layout.setLayoutParams(lp); vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.round_bottom_background)); }}
                else{if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vholder.main_layout.getLayoutParams(); lp.setMargins(30,0,30,0); vholder.main_layout.setLayoutParams(lp); vholder.main_layout.setBackground(getResources().getDrawable(R.drawable.middle_background)); }}
                // With P=11 and C=1 the substitutes start at row 15, which maps to substitutesList
                // index 0.
                vholder.playerName.setText(substitutesList.get(position-(playerList.size()+coachlist.size()+3)).name);
            }
        }

        @Override
        public int getItemCount() {
            // The three headings are always counted, so with all lists empty the list shows three
            // blank heading rows.
            return 3 + playerList.size() + coachlist.size() + substitutesList.size(); }

        @Override
        public int getItemViewType(int position) {
            // Heading rows sit at 0, P+1 and P+C+2; for P=11 and C=1 these are 0, 12 and 14.
            if(position == 0 || position == playerList.size()+1 || position == playerList.size()+coachlist.size()+2) return headingType; else return playerType;
        }

        private class PlayerHolder extends RecyclerView.ViewHolder
        {
            LinearLayout main_layout;
            SimpleDraweeView playerImg;
            TextView playerName;
            public PlayerHolder(View view)
            {
                super(view);
                main_layout = view.findViewById(R.id.mainLayout);
                playerImg = view.findViewById(R.id.playerImg);
                playerName = view.findViewById(R.id.playerName);
            }
        }

        private class HeadingHolder extends RecyclerView.ViewHolder
        {
            TextView heading,formation;
            public HeadingHolder(View view)
            {
                super(view);
                heading = view.findViewById(R.id.heading);
                formation = view.findViewById(R.id.formation);
            }
        }
    }
    /**
     * One entry's name and role, taken from lineup_player and lineup_position; the adapter shows
     * only the name.
     */
    private class LineupModel
    {
        String name,position;
        public LineupModel(String name,String position)
        {
            this.name = name;
            this.position = position;
        }
    }
}
