/*
 * Shows the betting odds for one match, chosen by the match_date and match_key arguments, as a
 * list with one card per odds entry. getData first fetches the whole odds array once over HTTP
 * with Volley and fills oddsList. When that succeeds, or when the body cannot be parsed as an
 * array, setlistners subscribes a Firebase Realtime Database listener on the same odds path, so
 * later changes rewrite oddsList in place. The listener is attached only while the fragment is
 * resumed: onResume adds it and onPause removes it. RecyclerViewAdapter reads oddsList directly,
 * so each change to the list is followed by notifyDataSetChanged.
 */
package com.renvato.worldfootball.Fragments;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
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

public class OddsFragment extends Fragment {

    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ImageView reload;
    ProgressBar progressBar;
    RelativeLayout notAvailLayout;

    /**
     * The single source the adapter reads by position; both the HTTP response and the database
     * listener write it. Because it is a field, it outlives the view, which lets onCreateView skip
     * the fetch when rows are already loaded.
     */
    ArrayList<OddsModel> oddsList = new ArrayList<>();

    /**
     * Kept so that the exact same instance can be removed in onPause and before replacement in
     * setlistners, and re-added in onResume; it stays null until the first setlistners call.
     */
    ValueEventListener valueEventListener;
    /**
     * Null until setlistners runs; onResume and onPause treat null as "nothing to attach or
     * detach".
     */
    DatabaseReference databaseReference;
    FirebaseDatabase firebaseDatabase;

    Activity activity;

    /**
     * Base URL used both to pick the database instance and, with /odds/... .json appended, for the
     * REST fetch, so both read the same data.
     */
    String connectionUrl = "https://odds-database.example";

    /**
     * Both come only from the fragment arguments and are the two middle segments of every odds
     * path built here.
     */
    String match_key,match_date;

    RequestQueue requestQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gets the database for this specific URL rather than the app's default database.
        firebaseDatabase = FirebaseDatabase.getInstance(connectionUrl);

        Log.d("Odds Fragment","on create called");

        if (getArguments()!=null)
        {
            match_date = getArguments().getString("match_date");
            match_key = getArguments().getString("match_key");
            Log.d("match key", match_key);
        }

        activity = getActivity();
        // One queue serves every fetch and reload, and stops with the fragment.
        requestQueue = Volley.newRequestQueue(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.odds_fragment_layout,container,false);

        reload = (ImageView) view.findViewById(R.id.reload);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        notAvailLayout = (RelativeLayout) view.findViewById(R.id.notAvailLayout);

        // Reload is only made visible by the non-parse error branch, so a click always retries the
        // full HTTP fetch.
        reload.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecyclerViewAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // When the view is recreated but this instance survives with rows, the existing list is
        // bound to the new adapter and no second fetch is made.
        if (oddsList.isEmpty())
        getData();

        return view;
    }

    /**
     * Shows only the progress bar, then queues a one-shot GET of the odds array; the response and
     * error listeners decide whether progress, reload or the not-available view ends up visible.
     */
    private void getData(){
        progressBar.setVisibility(View.VISIBLE);
        reload.setVisibility(View.GONE);
        notAvailLayout.setVisibility(View.GONE);

        Log.e("Odds Fragment", match_date + " " + match_key);

        // For example, with match_date "d1" and match_key "m1" the request goes to connectionUrl +
        // "/odds/d1/m1/odds.json", the REST form of the same node that setlistners watches.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(connectionUrl+"/odds/"+match_date+"/"+match_key+"/odds.json", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Only a non-empty array replaces the list and starts live updates; for an empty
                // array nothing in this branch runs, so the views keep the state set at the top of
                // getData.
                if (response.length() > 0)
                {
                    // Clearing first keeps a reload from appending a second copy of every row.
                    if (oddsList.size() > 0)
                        oddsList.clear();

                    for (int i = 0 ; i < response.length(); i++)
                    {
                        // A bad element is logged and skipped so the rest still loads; each
                        // skipped element shifts the later rows one index lower than their
                        // position in the array.
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);

                            String rate_team = "";
                            String rate_team2 = "";
                            String rate = "";
                            String rate2 = "";
                            String rateT = "";
                            String rateT2 = "";
                            String rateD = "";
                            String rateD2 = "";
                            String odds_name = "";

                            // getString throws for a missing key, so rate_team, rate_team2, rate,
                            // rate2, rateT, rateT2 and odds_name are required in each element,
                            // while rateD and rateD2 are optional and stay empty.
                            rate_team = jsonObject.getString("rate_team");
                            rate_team2 = jsonObject.getString("rate_team2");
                            rate = jsonObject.getString("rate");
                            rate2 = jsonObject.getString("rate2");
                            rateT = jsonObject.getString("rateT");
                            rateT2 = jsonObject.getString("rateT2");
                            if (jsonObject.has("rateD"))
                                rateD = jsonObject.getString("rateD");
                            if (jsonObject.has("rateD2"))
                                rateD2 = jsonObject.getString("rateD2");
                            odds_name = jsonObject.getString("odds_name");

                            oddsList.add(new OddsModel(rate,rate2,rateT,rateT2,rateD ,rateD2, rate_team , rate_team2 , odds_name));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // Called only after the list is filled, so the first snapshot finds the list
                    // already sized and mostly just overwrites rows.
                    setlistners();

                    Log.e("Odds Fragment", "after get data " + oddsList.size());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A ParseError means a response arrived but was not a JSON array; the odds are
                // shown as not available, yet the live listener is still attached so odds added
                // later appear.
                if (volleyError instanceof ParseError)
                {
                    notAvailLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    setlistners();
                }
                else {
                    // Any other failure offers the reload button, which calls getData() again.
                    // The fragment may have been left before the request failed.
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "Internet Error.", Toast.LENGTH_LONG).show();
                    reload.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Subscribes to the odds node for this match; each snapshot rewrites oddsList so that its
     * length and contents match the node's children.
     */
    private void setlistners(){
        Log.e("Odds Fragment","Listner set");

        // A listener from an earlier fetch is detached before it is replaced.
        if (databaseReference != null)
            databaseReference.removeEventListener(valueEventListener);

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Log.e("Odds Fragment","on data change called");

                // Trimming first means the loop below only has to set or append. Example: with 3
                // rows and 2 children, index 2 is removed, then indices 0 and 1 are set.
                if(dataSnapshot.getChildrenCount() < oddsList.size() )
                {
                    // remove from the end so that indices stay valid
                    for (int j = oddsList.size() - 1; j >= dataSnapshot.getChildrenCount(); j--)
                    {
                        Log.e("Odds","Removed");
                        oddsList.remove(j);
                    }
                }
                Log.e("Database childern count",dataSnapshot.getChildrenCount()+"");

                // Children are read by the string keys "0" up to count-1, so the node is expected
                // to be array-like; a missing key or field leaves that value as an empty string.
                for(int i = 0 ; i < dataSnapshot.getChildrenCount() ; i++ )
                {
                    // Any child at all means odds exist, so the not-available view is hidden.
                    if (notAvailLayout.getVisibility() == View.VISIBLE)
                        notAvailLayout.setVisibility(View.GONE);

                    String rate_team = "";
                    String rate_team2 = "";
                    String rate = "";
                    String rate2 = "";
                    String rateT = "";
                    String rateT2 = "";
                    String rateD = "";
                    String rateD2 = "";
                    String odds_name = "";

                    if (dataSnapshot.child(""+i).child("rate").getValue() != null)
                    {
                        rate = dataSnapshot.child(""+i).child("rate").getValue().toString();
                    }

                    if (dataSnapshot.child(""+i).child("rate2").getValue() != null)
                    {
                        rate2 = dataSnapshot.child(""+i).child("rate2").getValue().toString();
                    }

                    if (dataSnapshot.child(""+i).child("rateT").getValue() != null)
                    {
                        rateT = dataSnapshot.child(""+i).child("rateT").getValue().toString();
                    }

                    if (dataSnapshot.child(""+i).child("rateT2").getValue() != null)
                    {
                        rateT2 = dataSnapshot.child(""+i).child("rateT2").getValue().toString();
                    }

                    // Only the first entry keeps draw values, which matches the adapter showing
                    // the draw row only at position 0.
                    if(i == 0) {
                        if (dataSnapshot.child("" + i).child("rateD").getValue() != null) {
                            rateD = dataSnapshot.child("" + i).child("rateD").getValue().toString();
                        }

                        if (dataSnapshot.child("" + i).child("rateD2").getValue() != null) {
                            rateD2 = dataSnapshot.child("" + i).child("rateD2").getValue().toString();
                        }
                    }

                    if (dataSnapshot.child(""+i).child("rate_team").getValue() != null)
                    {
                        rate_team = dataSnapshot.child(""+i).child("rate_team").getValue().toString();
                    }

                    if (dataSnapshot.child(""+i).child("rate_team2").getValue() != null)
                    {
                        rate_team2 = dataSnapshot.child(""+i).child("rate_team2").getValue().toString();
                    }

                    if (dataSnapshot.child(""+i).child("odds_name").getValue() != null)
                    {
                        odds_name = dataSnapshot.child(""+i).child("odds_name").getValue().toString();
                    }

                    Log.e("Odds name","name " + odds_name);

                    // Example: a list of 1 and 3 children gives set at i=0, then add at i=1 and
                    // i=2, each an append because i equals the size. When the count is not larger,
                    // the trim above made the sizes equal, so every index can be set.
                    if (dataSnapshot.getChildrenCount() > oddsList.size())
                    {
                        if (i < oddsList.size())
                        oddsList.set(i,new OddsModel(rate,rate2,rateT,rateT2,rateD,rateD2 ,rate_team,rate_team2,odds_name));
                        else
                        oddsList.add(i,new OddsModel(rate,rate2,rateT,rateT2,rateD,rateD2 ,rate_team,rate_team2,odds_name));

                    }
                    else
                    oddsList.set(i,new OddsModel(rate,rate2,rateT,rateT2,rateD,rateD2 ,rate_team,rate_team2,odds_name));

                }

                // One full refresh after the loop instead of per-row notifications, since rows may
                // have been removed, replaced and appended together.
                adapter.notifyDataSetChanged();

                if (oddsList.size() == 0)
                    notAvailLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // The same odds/<match_date>/<match_key>/odds node that getData fetched over REST.
        databaseReference = firebaseDatabase.getReference().child("odds").child(match_date).child(match_key).child("odds");
        // While the fragment is paused, onResume attaches it.
        if (isResumed())
            databaseReference.addValueEventListener(valueEventListener);

        // Covers a fetch that left no rows, such as after a ParseError or when every element was
        // skipped; the first snapshot with children hides the view again.
        if (oddsList.size() == 0)
            notAvailLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("Odds Fragment","on resume called");
        // Adding a value listener delivers the node's current data right away, so rows changed
        // while paused are refreshed on return.
        if (databaseReference != null)
            databaseReference.addValueEventListener(valueEventListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.e("Odds Fragment","on pause called");

        // Detaching here stops snapshots from updating the list and views while the fragment is
        // not in the foreground.
        if (databaseReference != null)
            databaseReference.removeEventListener(valueEventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Binds oddsList entries to odds_layout cards, reading the item count and contents live from
     * the outer field.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        LayoutInflater inflater;

        public RecyclerViewAdapter(Context context){
            // The inflater comes from the context given at construction, which is the hosting
            // activity.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.odds_layout, parent , false);
            return new OddsHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OddsHolder vholder = (OddsHolder) holder;
            // Both branches set visibility and background because recycled holders keep whatever
            // the previous position gave them.
            if (position != 0)
            {
                vholder.draw_layout.setVisibility(View.GONE);
                // View.setBackground exists only from API 16 (JELLY_BEAN); on older devices the
                // layout's own background is left as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vholder.team2_layout.setBackground(getResources().getDrawable(R.drawable.round_bottom_background));
                }
            }
            else
            {
                vholder.draw_layout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    vholder.team2_layout.setBackground(getResources().getDrawable(R.drawable.middle_background));
            }

            // Each text comes straight from the model, so empty strings from missing fields show
            // as blank text.
            vholder.heading.setText(oddsList.get(position).odds_name);
            vholder.rate_team.setText(oddsList.get(position).rate_team);
            vholder.rate_team2.setText(oddsList.get(position).rate_team2);
            vholder.rate.setText(oddsList.get(position).rate);
            vholder.rate2.setText(oddsList.get(position).rate2);
            vholder.rateT.setText(oddsList.get(position).rateT);
            vholder.rateT2.setText(oddsList.get(position).rateT2);
            vholder.rateD.setText(oddsList.get(position).rateD);
            vholder.rateD2.setText(oddsList.get(position).rateD2);
        }

        @Override
        public int getItemCount() {
            return oddsList.size();
        }

        /**
         * Caches the card's views once per holder so binding does not repeat findViewById.
         */
        private class OddsHolder extends RecyclerView.ViewHolder {

            LinearLayout draw_layout, team2_layout;
            TextView rate_team, rate, rate2, rate_team2, rateT, rateT2, rateD, rateD2, heading;

            public OddsHolder(View itemView) {
                super(itemView);

                team2_layout = (LinearLayout) itemView.findViewById(R.id.team2_layout);
                draw_layout = (LinearLayout) itemView.findViewById(R.id.draw_layout);

                heading = (TextView) itemView.findViewById(R.id.heading);
                rate_team = (TextView) itemView.findViewById(R.id.rate_team);
                rate = (TextView) itemView.findViewById(R.id.rate);
                rate2 = (TextView) itemView.findViewById(R.id.rate2);
                rate_team2 = (TextView) itemView.findViewById(R.id.rate_team2);
                rateT = (TextView) itemView.findViewById(R.id.rateT);
                rateT2 = (TextView) itemView.findViewById(R.id.rateT2);
                rateD = (TextView) itemView.findViewById(R.id.rateD);
                rateD2 = (TextView) itemView.findViewById(R.id.rateD2);
            }
        }
    }

    /**
     * Value holder built by both the HTTP parse and the database listener; rateD and rateD2 are
     * empty for entries without draw values.
     */
    private class OddsModel{

        String rate;
        String rate2;
        String rateT,rateT2,rateD,rateD2, rate_team , rate_team2,odds_name;

        public OddsModel(String rate, String rate2, String rateT, String rateT2 , String rateD , String rateD2, String rate_team, String rate_team2, String odds_name){
            this.rate = rate;
            this.rate2 = rate2;
            this.rateT = rateT;
            this.rateT2 = rateT2;
            this.rateD = rateD;
            this.rateD2 = rateD2;
            this.rate_team = rate_team;
            this.rate_team2 = rate_team2;
            this.odds_name = odds_name;
        }
    }
}
