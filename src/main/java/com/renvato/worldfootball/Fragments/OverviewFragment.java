/*
 * Shows one match's overview as a single scrolling list: a highlights card, the key events and the
 * match details. onCreate reads the match keys from the arguments and builds models filled with
 * "-" placeholders, and onCreateView sets up the list and starts a one-shot Volley GET of the
 * overview node as JSON. When that request answers with data or fails, setlistner binds a Firebase
 * listener to the same node, and from then on onResume and onPause attach and detach it. Both
 * loaders write into the shared highlights, matchInfo and keyEventsList and then call
 * notifyDataSetChanged. The adapter reads those objects at bind time, treats "-" as "no value" and
 * hides the matching views.
 */
package com.renvato.worldfootball.Fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.Activities.VideoActivity;
import com.renvato.worldfootball.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverviewFragment extends Fragment
{
    /**
     * Copied from the fragment arguments in onCreate. match_date and match_key name the database
     * node, and match_time is the only source of the time shown in the details row.
     */
    String match_key, match_status, match_live, match_date, match_time;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerViewAdapter adapter;

    /**
     * Base for both the REST URL in getData and the database instance in onCreate, so both read
     * from the same database.
     */
    String connectionUrl ="https://YOUR_PROJECT_ID.firebaseio.com";

    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    /**
     * databaseReference and valueEventListener are set together in setlistner and stay null until
     * then; onResume and onPause depend on that null check.
     */
    ValueEventListener valueEventListener;

    /**
     * Both loaders overwrite the fields of these objects in place rather than replacing the
     * objects, and keyEventsList is cleared and refilled, so the adapter always reads the latest
     * values through the same references.
     */
    Highlights highlights;
    MatchInfo matchInfo;
    ArrayList<KeyEventsModel> keyEventsList= new ArrayList<>();

    /**
     * Every placeholder is "-", the marker the adapter tests to hide a row or a view.
     */
    String high_image_url ="-";
    String high_video_url ="-";
    String high_heading ="-";
    String high_subheading ="-";
    String high_match_report ="-";

    String matchDate ="-";
    String referee ="-";
    String venue ="-";
    String team1_news ="-";
    String team2_news ="-";
    String team_form ="-";
    String h2h ="-";

    RequestQueue queue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments, match_date and match_key stay null, and both the REST URL and the
        // database path are then built from them.
        if (getArguments() != null)
        {
            match_date = getArguments().getString("match_date");
            match_key = getArguments().getString("match_key");
            match_status = getArguments().getString("match_status");
            match_live = getArguments().getString("match_live");
            match_time = getArguments().getString("match_time");
        }
        Log.e("Overview data",match_date+" "+match_key);

        // getInstance with a URL selects the database at connectionUrl instead of the app's
        // default one.
        firebaseDatabase = FirebaseDatabase.getInstance(connectionUrl);
        // One queue serves every load, and stops with the fragment.
        queue = Volley.newRequestQueue(getActivity());
        // matchTime comes from the argument here and neither loader touches it afterwards; every
        // other field starts as "-".
        matchInfo = new MatchInfo(matchDate,match_time,referee,venue,team1_news,team2_news,team_form,h2h);
        highlights = new Highlights(high_heading,high_subheading,high_match_report,high_image_url,high_video_url);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view =inflater.inflate(R.layout.overview_fragment,container,false);
        recyclerView =(RecyclerView)view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerViewAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // getData runs on every view creation, so a view rebuilt from the back stack starts a
        // fresh fetch and, through setlistner, a fresh listener.
        getData();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (databaseReference!=null)
            databaseReference.addValueEventListener(valueEventListener);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Detaching while paused stops onDataChange from refreshing a list that is off screen;
        // onResume adds the same listener back.
        if (databaseReference!=null)
            databaseReference.removeEventListener(valueEventListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        queue.stop();
    }

    /**
     * Builds the node URL, queues one request and returns at once; the callbacks run later on the
     * main thread, where touching the adapter is allowed.
     */
    private void getData()
    {
        Log.e("Overview data","getdata called");

        // This REST path is the same node that setlistner attaches to,
        // overview/<match_date>/<match_key>, so the one-shot fetch and the live updates read the
        // same data.
        String url = connectionUrl+"/overview/"+match_date+"/"+match_key+".json";
        // With a null body this constructor sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // An empty object changes nothing and, unlike an error, does not go on to attach
                // the live listener.
                if (response.length()>0)
                {
                    // Cleared so that a reload replaces the events instead of appending to them.
                    if (keyEventsList.size()>0)
                        keyEventsList.clear();

                    Log.e("Overview data","response");
                    // getJSONObject and getString throw on a missing key, which ends parsing at
                    // that point. Values copied before it stay, and the refresh and listener setup
                    // after the catch still run.
                    try
                    {
                        JSONObject object_highlights = response.getJSONObject("highlights");

                        highlights.high_heading =object_highlights.getString("heading");
                        highlights.high_image_url =object_highlights.getString("image_url");
                        highlights.high_match_report =object_highlights.getString("match_report");
                        highlights.high_subheading =object_highlights.getString("subheading");
                        highlights.high_video_url =object_highlights.getString("video_url");

                        JSONObject match_info = response.getJSONObject("match_details");

                        matchInfo.matchDate = match_info.getString("match_date");
                        // The data spells this key "refree", here and in the listener.
                        matchInfo.referee = match_info.getString("refree");
                        matchInfo.venue = match_info.getString("venue");
                        matchInfo.team1_news = match_info.getString("team1_news");
                        matchInfo.team2_news= match_info.getString("team2_news");
                        matchInfo.team_form =  match_info.getString("team_form");
                        matchInfo.h2h =  match_info.getString("h2h");

                        JSONArray array = response.getJSONArray("key_events");

                        // Each array element becomes one event in array order, which is also the
                        // order of the rows on screen.
                        for(int i=0; i<array.length(); i++)
                        {
                            JSONObject object = array.getJSONObject(i);

                            keyEventsList.add(new KeyEventsModel(object.getString("type"), object.getString("time"),
                                    object.getString("team1_player"), object.getString("team2_player"),
                                    object.getString("team1_sub_player"), object.getString("team2_sub_player"),
                                    object.getString("card_score")));

                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    adapter.notifyDataSetChanged();
                    // The live listener is attached only after the first response or error.
                    // Until then databaseReference stays null and onResume/onPause skip it.
                    setlistner();

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // With no overview yet, or no connection, the live listener fills the placeholders
                // once the node can be read.
                setlistner();
            }
        });
        queue.add(request);
    }

    /**
     * Runs again each time getData finishes, so the removal below keeps a single listener on the
     * node.
     */
    private void setlistner()
    {
        // A listener from an earlier load is detached before it is replaced.
        if (databaseReference!=null)
            databaseReference.removeEventListener(valueEventListener);
        // Each change delivers the whole node, so every field is rewritten and the list rebuilt
        // from scratch. A node that does not exist resets everything to "-" and empties the list.
        valueEventListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                // A missing child reads as the "-" placeholder, as before any data arrived.
                highlights.high_heading = valueOf(dataSnapshot.child("highlights").child("heading"));
                highlights.high_subheading = valueOf(dataSnapshot.child("highlights").child("subheading"));
                highlights.high_video_url = valueOf(dataSnapshot.child("highlights").child("video_url"));
                highlights.high_image_url = valueOf(dataSnapshot.child("highlights").child("image_url"));
                highlights.high_match_report = valueOf(dataSnapshot.child("highlights").child("match_report"));

                matchInfo.matchDate = valueOf(dataSnapshot.child("match_details").child("match_date"));
                matchInfo.referee = valueOf(dataSnapshot.child("match_details").child("refree"));
                matchInfo.venue = valueOf(dataSnapshot.child("match_details").child("venue"));
                matchInfo.team1_news = valueOf(dataSnapshot.child("match_details").child("team1_news"));
                matchInfo.team2_news = valueOf(dataSnapshot.child("match_details").child("team2_news"));
                matchInfo.team_form = valueOf(dataSnapshot.child("match_details").child("team_form"));
                matchInfo.h2h = valueOf(dataSnapshot.child("match_details").child("h2h"));

                if (keyEventsList.size()>0)
                    keyEventsList.clear();
                // Only keys "0" to count-1 are read. With keys 0, 1 and 3 the count is 3, so 0 and
                // 1 are added, 2 is skipped and 3 is never read.
                for(int i=0; i<dataSnapshot.child("key_events").getChildrenCount(); i++)
                {
                    // A gap in the keys is skipped.
                    if (!dataSnapshot.child("key_events").child(i+"").exists())
                        continue;
                    keyEventsList.add(new KeyEventsModel(valueOf(dataSnapshot.child("key_events").child(i+"").child("type")),
                            valueOf(dataSnapshot.child("key_events").child(i+ "").child("time")),
                            valueOf(dataSnapshot.child("key_events").child(i+ "").child("team1_player")),
                            valueOf(dataSnapshot.child("key_events").child(i+ "").child("team2_player")),
                            valueOf(dataSnapshot.child("key_events").child(i+ "").child("team1_sub_player")),
                            valueOf(dataSnapshot.child("key_events").child(i+ "").child("team2_sub_player")),
                            valueOf(dataSnapshot.child("key_events").child(i+ "").child("card_score"))));

                }
                adapter.notifyDataSetChanged();
            }

            // A cancelled read leaves the values already shown in place.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {

            }
        };
        // This path has to match the REST URL built in getData.
        databaseReference = firebaseDatabase.getReference().child("overview").child(match_date).child(match_key);
        // The listener is attached here while the fragment is resumed; otherwise onResume attaches
        // it.
        if (isResumed())
            databaseReference.addValueEventListener(valueEventListener);
    }

    /** The value of snapshot as text, or the "-" placeholder where there is none. */
    private String valueOf(DataSnapshot snapshot)
    {
        // Non-string values such as numbers are shown through toString. A stored "-" looks the
        // same to the adapter as a missing value.
        return snapshot.exists() ? snapshot.getValue().toString() : "-";
    }


    // Rows: 0 highlights heading, 1 highlights, 2 key events heading, then the key events,
    // then the match details heading and the match details.
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        LayoutInflater inflater;
        /**
         * View type ids. They are final with constant initializers, which lets them serve as case
         * labels in onCreateViewHolder.
         */
        final int headingType = 0;
        final int keyEventType = 1;
        final int highlightType = 2;
        final int matchInfoType = 3;

        public RecyclerViewAdapter(Context context)
        {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // getItemViewType returns only these four values, so one case always sets holder.
            RecyclerView.ViewHolder holder = null;
            switch (viewType)
            {
                case headingType:
                    View view1 = inflater.inflate(R.layout.heading_layout,parent,false);
                    holder = new HeadingHolder(view1);
                    break;

                case keyEventType:
                    View view2 = inflater.inflate(R.layout.key_events_layout,parent,false);
                    holder = new KeyEventsHolder(view2);
                    break;

                case highlightType:
                    View view3 = inflater.inflate(R.layout.highlights_layout,parent,false);
                    holder = new HighlightsHolder(view3);
                    break;

                case matchInfoType:
                    View view4 = inflater.inflate(R.layout.match_detail_layout,parent,false);
                    holder = new MatchInfoHolder(view4);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            // These checks mirror getItemViewType, so the cast below matches the holder created
            // for this position.
            if(position==0 || position==2 || position == keyEventsList.size()+3)
            {
                HeadingHolder headingHolder = (HeadingHolder)holder;

                switch (position)
                {
                    case 0:
                        // The highlights heading and card both depend on video_url alone, so an
                        // image or a report without a video is not shown.
                        if (!highlights.high_video_url.equals("-"))
                        {
                            headingHolder.heading.setVisibility(View.VISIBLE);
                            headingHolder.heading.setText("Highlights");
                        }
                        else
                            headingHolder.heading.setVisibility(View.GONE);
                        break;

                    case 2:
                        // With no events the key events heading is hidden.
                        if (keyEventsList.size()>0)
                        {
                            headingHolder.heading.setVisibility(View.VISIBLE);
                            headingHolder.heading.setText("Key events");
                        }
                        else
                            headingHolder.heading.setVisibility(View.GONE);
                        break;

                    default:
                        headingHolder.heading.setVisibility(View.VISIBLE);
                        headingHolder.heading.setText("Match Details");
                        break;
                }
            }
            else if(position==1)
            {
                HighlightsHolder highlightsHolder = (HighlightsHolder)holder;

                if (!highlights.high_video_url.equals("-"))
                {
                    highlightsHolder.mainLayout.setVisibility(View.VISIBLE);
                    highlightsHolder.videoImage.setImageURI(Uri.parse(highlights.high_image_url));
                    highlightsHolder.match_report.setText(highlights.high_match_report);

                    // The click reads highlights when tapped, so it passes the values current at
                    // that moment, not those from bind time.
                    highlightsHolder.videoImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(getActivity(), VideoActivity.class)
                                    .putExtra("image_url",highlights.high_image_url)
                                    .putExtra("header",highlights.high_heading)
                                    .putExtra("subheading",highlights.high_subheading)
                                    .putExtra("video_url",highlights.high_video_url);

                            startActivity(intent);
                        }
                    });
                }
                else
                    highlightsHolder.mainLayout.setVisibility(View.GONE);
            }
            else if (position>=3 && position<= keyEventsList.size()+2)
            {
                KeyEventsHolder keyEventsHolder = (KeyEventsHolder) holder;

                // The first event gets a top margin and a rounded top, the last a bottom margin
                // and a rounded bottom, and the rest neither, so consecutive rows form one card.
                // With a single event, position 3 is also the last, and this first branch wins and
                // gives it the full card background.
                if (position==3)
                {
                    // The cast holds only while main_layout's parent in key_events_layout is a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keyEventsHolder.mainlayout.getLayoutParams();

                    // setMargins takes pixels, so these gaps change size with screen density.
                    lp.setMargins(30, 20, 30, 0); // left, top, right, bottom
                    keyEventsHolder.mainlayout.setLayoutParams(lp);

                    // View.setBackground exists from API 16 on; older devices keep whatever
                    // background the view already has.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        if (keyEventsList.size()==1)
                            keyEventsHolder.mainlayout.setBackground(getResources().getDrawable(R.drawable.matches_card));
                        else
                            keyEventsHolder.mainlayout.setBackground(getResources().getDrawable(R.drawable.round_tob_background));
                    }
                }
                else if (position== keyEventsList.size()+2)
                {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keyEventsHolder.mainlayout.getLayoutParams();

                    lp.setMargins(30, 0, 30, 20); // left, top, right, bottom
                    keyEventsHolder.mainlayout.setLayoutParams(lp);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        keyEventsHolder.mainlayout.setBackground(getResources().getDrawable(R.drawable.round_bottom_background));
                }
                else
                {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keyEventsHolder.mainlayout.getLayoutParams();

                    lp.setMargins(30, 0, 30, 0); // left, top, right, bottom
                    keyEventsHolder.mainlayout.setLayoutParams(lp);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        keyEventsHolder.mainlayout.setBackground(getResources().getDrawable(R.drawable.middle_background));
                }

                // Rows are recycled, so each type branch sets the visibility of the views it uses.
                // position-3 maps a row to its index in keyEventsList.
                if (keyEventsList.get(position-3).type.equals("substitution"))
                {
                    keyEventsHolder.image.setVisibility(View.VISIBLE);
                    keyEventsHolder.image.setImageDrawable(getResources().getDrawable(R.drawable.substitution2));
                    keyEventsHolder.time.setText(keyEventsList.get(position-3).time);
                    keyEventsHolder.score.setVisibility(View.GONE);
                    keyEventsHolder.team1_player.setText(keyEventsList.get(position-3).team1_player);
                    keyEventsHolder.team1_sub_player.setVisibility(View.VISIBLE);
                    keyEventsHolder.team1_sub_player.setText(keyEventsList.get(position-3).team1_sub_player);
                    keyEventsHolder.team2_player.setText(keyEventsList.get(position-3).team2_player);
                    keyEventsHolder.team2_sub_player.setVisibility(View.VISIBLE);
                    keyEventsHolder.team2_sub_player.setText(keyEventsList.get(position-3).team2_sub_player);
                }
                else if (keyEventsList.get(position-3).type.equals("card"))
                {
                    keyEventsHolder.team1_sub_player.setVisibility(View.GONE);
                    keyEventsHolder.team2_sub_player.setVisibility(View.GONE);
                    keyEventsHolder.image.setVisibility(View.VISIBLE);
                    keyEventsHolder.score.setVisibility(View.GONE);

                    // Any card_score other than "yellowcard" draws the red card.
                    if (keyEventsList.get(position-3).card_score.equals("yellowcard"))
                        keyEventsHolder.image.setImageDrawable(getResources().getDrawable(R.drawable.yellowcard));
                    else
                        keyEventsHolder.image.setImageDrawable(getResources().getDrawable(R.drawable.redcard));

                    keyEventsHolder.time.setText(keyEventsList.get(position-3).time);
                    keyEventsHolder.team1_player.setText(keyEventsList.get(position-3).team1_player);
                    keyEventsHolder.team2_player.setText(keyEventsList.get(position-3).team2_player);

                }
                else if (keyEventsList.get(position-3).type.equals("goal"))
                {
                    keyEventsHolder.team1_sub_player.setVisibility(View.GONE);
                    keyEventsHolder.team2_sub_player.setVisibility(View.GONE);
                    keyEventsHolder.image.setVisibility(View.VISIBLE);
                    keyEventsHolder.score.setVisibility(View.VISIBLE);
                    keyEventsHolder.time.setText(keyEventsList.get(position-3).time);
                    keyEventsHolder.image.setImageDrawable(getResources().getDrawable(R.drawable.football2));
                    // For goals, card_score holds the score text.
                    keyEventsHolder.score.setText(keyEventsList.get(position-3).card_score);
                    keyEventsHolder.team1_player.setText(keyEventsList.get(position-3).team1_player);
                    keyEventsHolder.team2_player.setText(keyEventsList.get(position-3).team2_player);
                }
                else
                {
                    // Any other type shows no icon, puts its type string in the time slot and
                    // shows card_score as the score.
                    keyEventsHolder.team1_sub_player.setVisibility(View.GONE);
                    keyEventsHolder.team2_sub_player.setVisibility(View.GONE);
                    keyEventsHolder.image.setVisibility(View.GONE);
                    keyEventsHolder.score.setVisibility(View.VISIBLE);
                    keyEventsHolder.time.setText(keyEventsList.get(position-3).type);
                    keyEventsHolder.score.setText(keyEventsList.get(position-3).card_score);
                    keyEventsHolder.team1_player.setText(keyEventsList.get(position-3).team1_player);
                    keyEventsHolder.team2_player.setText(keyEventsList.get(position-3).team2_player);
                }
            }
            else
            {
                MatchInfoHolder matchInfoHolder = (MatchInfoHolder)holder;

                // Date and time are always shown, even when they hold "-".
                matchInfoHolder.date.setText("Date : "+matchInfo.matchDate);
                matchInfoHolder.time.setText("Time : "+matchInfo.matchTime);

                if (matchInfo.referee.equals("-"))
                    matchInfoHolder.referee.setVisibility(View.GONE);
                else
                {
                    matchInfoHolder.referee.setVisibility(View.VISIBLE);
                    matchInfoHolder.referee.setText("Referee : " + matchInfo.referee);
                }

                if (matchInfo.venue.equals("-"))
                    matchInfoHolder.venue.setVisibility(View.GONE);
                else
                {
                    matchInfoHolder.venue.setVisibility(View.VISIBLE);
                    matchInfoHolder.venue.setText("Venue : " + matchInfo.venue);
                }

                // The news heading and its four fields are hidden together only when all four are
                // "-"; otherwise each one is shown or hidden on its own.
                if (matchInfo.team1_news.equals("-") && matchInfo.team2_news.equals("-")
                        && matchInfo.h2h.equals("-") && matchInfo.team_form.equals("-"))
                {
                    matchInfoHolder.heading1.setVisibility(View.GONE);
                    matchInfoHolder.team1_news.setVisibility(View.GONE);
                    matchInfoHolder.team2_news.setVisibility(View.GONE);
                    matchInfoHolder.team_form.setVisibility(View.GONE);
                    matchInfoHolder.h2h.setVisibility(View.GONE);
                }
                else
                {
                    matchInfoHolder.heading1.setVisibility(View.VISIBLE);

                    if (matchInfo.team1_news.equals("-"))
                        matchInfoHolder.team1_news.setVisibility(View.GONE);
                    else
                    {
                        matchInfoHolder.team1_news.setVisibility(View.VISIBLE);
                        matchInfoHolder.team1_news.setText( matchInfo.team1_news);
                    }

                    if (matchInfo.team2_news.equals("-"))
                        matchInfoHolder.team2_news.setVisibility(View.GONE);
                    else
                    {
                        matchInfoHolder.team2_news.setVisibility(View.VISIBLE);
                        matchInfoHolder.team2_news.setText(matchInfo.team2_news);
                    }


                    if (matchInfo.team_form.equals("-"))
                        matchInfoHolder.team_form.setVisibility(View.GONE);
                    else
                    {
                        matchInfoHolder.team_form.setVisibility(View.VISIBLE);
                        matchInfoHolder.team_form.setText(matchInfo.team_form);
                    }


                    if (matchInfo.h2h.equals("-"))
                        matchInfoHolder.h2h.setVisibility(View.GONE);
                    else
                    {
                        matchInfoHolder.h2h.setVisibility(View.VISIBLE);
                        matchInfoHolder.h2h.setText(matchInfo.h2h);

                    }
                }
            }
        }

        @Override
        public int getItemCount()
        {
            // Five fixed rows plus one per event. With 2 events the count is 7: events at 3 and 4,
            // the details heading at 5 and the details at 6. With none, the details heading moves
            // to 3 and the details to 4.
            return keyEventsList.size()+5;
        }

        @Override
        public int getItemViewType(int position)
        {
            // The ranges here must stay identical to the ones in onBindViewHolder.
            if (position==0 || position==2 || position == keyEventsList.size()+3)
                return headingType;

            else if (position==1)
                return highlightType;

            else if (position>=3 && position<= keyEventsList.size()+2)
                return keyEventType;

            else
                return matchInfoType;
        }

        /**
         * One TextView reused for all three section headings; onBindViewHolder sets its text by
         * position.
         */
        private class HeadingHolder  extends RecyclerView.ViewHolder
        {
            TextView heading;
            public HeadingHolder(View itemView)
            {
                super(itemView);
                heading = (TextView)itemView.findViewById(R.id.heading);
            }
        }

        /**
         * mainLayout wraps the whole card so it can be hidden in one step when there is no video.
         */
        private class HighlightsHolder extends RecyclerView.ViewHolder
        {
            SimpleDraweeView videoImage;
            TextView match_report;
            RelativeLayout mainLayout;

            public HighlightsHolder(View view)
            {
                super(view);
                videoImage = (SimpleDraweeView)view.findViewById(R.id.image);
                match_report = (TextView)view.findViewById(R.id.text);
                mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            }
        }

        /**
         * Holds the views for every kind of event; onBindViewHolder hides the ones a kind does not
         * use.
         */
        private class KeyEventsHolder extends RecyclerView.ViewHolder
        {
            RelativeLayout mainlayout;
            TextView team1_player;
            TextView team1_sub_player;
            TextView team2_player;
            TextView team2_sub_player;
            TextView time;
            TextView score;
            ImageView image;

            public KeyEventsHolder(View view)
            {
                super(view);
                mainlayout = (RelativeLayout) view.findViewById(R.id.main_layout);
                team1_player = (TextView)view.findViewById(R.id.team1_player);
                team1_sub_player = (TextView)view.findViewById(R.id.team1_sub_player);
                team2_player =(TextView) view.findViewById(R.id.team2_player);
                team2_sub_player = (TextView)view.findViewById(R.id.team2_sub_player);
                time =(TextView)view.findViewById(R.id.time);
                score =(TextView)view.findViewById(R.id.score);
                image = (ImageView)view.findViewById(R.id.image);
            }
        }

        /**
         * heading1 titles the group made of the two news fields, team_form and h2h, and is hidden
         * together with that group.
         */
        private class MatchInfoHolder extends RecyclerView.ViewHolder
        {
            TextView date;
            TextView time;
            TextView venue;
            TextView referee;
            TextView team1_news;
            TextView team2_news;
            TextView team_form;
            TextView h2h;
            TextView heading1;

            public MatchInfoHolder(View view)
            {
                super(view);
                date = (TextView)view.findViewById(R.id.date);
                time = (TextView)view.findViewById(R.id.time);
                venue = (TextView)view.findViewById(R.id.venue);
                referee = (TextView)view.findViewById(R.id.referee);
                team1_news = (TextView)view.findViewById(R.id.team1_news);
                team2_news = (TextView)view.findViewById(R.id.team2_news);
                team_form = (TextView)view.findViewById(R.id.team_form);
                h2h = (TextView)view.findViewById(R.id.h2h);
                heading1 =(TextView)view.findViewById(R.id.heading1);
            }
        }
    }

    /**
     * Mutable holder shared by both loaders and the adapter; its fields start as the fragment's
     * "-" placeholders.
     */
    private class Highlights
    {
        String high_image_url;
        String high_video_url;
        String high_heading;
        String high_subheading;
        String high_match_report ;

        public Highlights(String high_heading, String high_subheading, String high_match_report, String high_image_url, String high_video_url)
        {
            this.high_heading = high_heading;
            this.high_subheading = high_subheading;
            this.high_match_report = high_match_report;
            this.high_image_url = high_image_url;
            this.high_video_url = high_video_url;
        }
    }

    /**
     * One row of the key events list. card_score holds the card colour for cards and the score
     * text for goals and other types, and the sub-player fields are shown only for substitutions.
     */
    private class KeyEventsModel
    {
        String type;
        String time;
        String team1_player;
        String team2_player;
        String team1_sub_player;
        String team2_sub_player;
        String card_score;

        public KeyEventsModel(String type, String time, String team1_player, String team2_player, String team1_sub_player, String team2_sub_player, String card_score)
        {
            this.type = type;
            this.time = time;
            this.team1_player = team1_player;
            this.team2_player = team2_player;
            this.team1_sub_player = team1_sub_player;
            this.team2_sub_player = team2_sub_player;
            this.card_score = card_score;
        }
    }

    /**
     * The "" initializers are always replaced by the constructor, whose single call passes "-" for
     * every field except matchTime.
     */
    private class MatchInfo
    {
        String matchDate ="";
        String matchTime ="";
        String referee ="";
        String venue ="";
        String team1_news ="";
        String team2_news ="";
        String team_form ="";
        String h2h ="";

        public MatchInfo(String matchDate, String matchTime, String referee, String venue, String team1_news, String team2_news, String team_form, String h2h)
        {
            this.matchDate = matchDate;
            this.matchTime = matchTime;
            this.referee = referee;
            this.venue = venue;
            this.team1_news = team1_news;
            this.team2_news = team2_news;
            this.team_form = team_form;
            this.h2h = h2h;
        }
    }
}
