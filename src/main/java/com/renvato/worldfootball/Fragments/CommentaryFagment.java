/*
 * Shows a match's commentary as a list, loading it once over REST and then appending entries
 * pushed by a Firebase listener. getData fetches the entries for match_date and match_key, refills
 * commentartList and calls setlistner, which attaches a ValueEventListener to the matching
 * database node. The reqComplete and resumed flags make that listener skip the callback that
 * follows a successful load or a resume, the one Firebase delivers on attach with data already
 * shown. onResume and onPause attach and detach the listener, and the adapter draws the list in
 * reverse, last entry on top.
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
import com.renvato.worldfootball.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentaryFagment extends Fragment{

    FirebaseDatabase firebaseDatabase;
    String connectionUrl = "https://sports-db.example";
    ValueEventListener valueEventListener;
    DatabaseReference databaseReference;
    /**
     * True after a successful REST load until the next listener callback; while it is true, that
     * callback does not append.
     */
    boolean reqComplete = false;
    /**
     * Set by every onResume and cleared by the next listener callback, which then does not append.
     */
    boolean resumed = false;
    String match_date;
    String match_key;
    RecyclerView commentryList;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Filled by getData and appended to by the listener; the adapter reads it in reverse.
     */
    ArrayList<CommentaryModel> commentartList = new ArrayList<>();
    ProgressBar progressBar;
    RecyclerViewAdapter adapter;
    RelativeLayout notAvailLayout;
    ImageView reload;
    RequestQueue requestQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One queue serves every load and reload, and stops with the fragment.
        requestQueue = Volley.newRequestQueue(getActivity());
        // Database instance bound to connectionUrl, used by setlistner.
        firebaseDatabase = FirebaseDatabase.getInstance(connectionUrl);
        if(getArguments() != null){

            match_date = getArguments().getString("match_date");
            match_key = getArguments().getString("match_key");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.commentary_fragment,container,false);
        notAvailLayout = (RelativeLayout)view.findViewById(R.id.notAvailLayout);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        reload = (ImageView)view.findViewById(R.id.reload);
        // Reload is shown only after a network error and reruns the whole load.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        commentryList = (RecyclerView)view.findViewById(R.id.commentryList);

        layoutManager = new LinearLayoutManager(getActivity());
        commentryList.setLayoutManager(layoutManager);
        adapter = new RecyclerViewAdapter(getActivity());
        commentryList.setAdapter(adapter);

        // The first load starts once the views exist, because getData changes their visibility.
        getData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Null until setlistner has run once; setlistner attaches the listener itself if the
        // fragment is resumed at that point.
        if(databaseReference != null){
            databaseReference.addValueEventListener(valueEventListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here stops callbacks while paused; onResume attaches the same listener again.
        if(databaseReference != null){
            databaseReference.removeEventListener(valueEventListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    /**
     * Loads all commentary for the match over REST. A non-empty object refills the list and
     * attaches the listener, while an empty object leaves the spinner showing and attaches
     * nothing. A ParseError, which Volley raises when the body is not a JSON object, shows the
     * not-available layout and still attaches the listener so entries can arrive live; any other
     * error offers reload.
     */
    private void getData() {

        progressBar.setVisibility(View.VISIBLE);
        reload.setVisibility(View.GONE);
        notAvailLayout.setVisibility(View.GONE);

        // Example: match_date "d1" and match_key "k1" give connectionUrl +
        // "/commentary/d1/k1.json".
        String requestUrl = connectionUrl + "/commentary/"+match_date+"/"+match_key
                +".json";

        JsonObjectRequest request = new JsonObjectRequest(requestUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response.length() > 0){

                    // A load after an earlier one replaces its entries.
                    commentartList.clear();
                    // Each key holds one entry object; an entry missing type, text or time throws
                    // and is skipped, and the rest still load.
                    Iterator<String> keys = response.keys();

                    while (keys.hasNext()){

                        String key = keys.next();

                        try {
                            JSONObject obj = response.getJSONObject(key);
                            String type = obj.getString("type");
                            String text = obj.getString("text");
                            String time = obj.getString("time");

                            commentartList.add(new CommentaryModel(type,text,time));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    // Marks the next listener callback as already covered by this load.
                    reqComplete = true;
                    setlistner();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof ParseError){
                    notAvailLayout.setVisibility(View.VISIBLE);
                    reload.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // Nothing was loaded, so the listener's first callback may add an entry,
                    // unless resumed is still set from onResume.
                    reqComplete = false;
                    setlistner();
                }else{
                    // The fragment may have been left before the request failed.
                    if(getActivity() != null){
                        Toast.makeText(getActivity().getApplicationContext(), "Internet Error.", Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.GONE);
                    notAvailLayout.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                }
            }
        });

        requestQueue.add(request);
    }

    /**
     * Replaces the database listener. Each callback reads type, text and time from the match node
     * itself and appends one entry when neither flag is set; both flags are then cleared whatever
     * happened, so only the first callback after a load or a resume is skipped.
     */
    private void setlistner() {

        // A listener from an earlier load is detached before it is replaced.
        if(databaseReference != null){
            databaseReference.removeEventListener(valueEventListener);
        }
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // An entry that lacks one of its three fields is skipped, as the REST load does.
                if(dataSnapshot.child("type").exists() && dataSnapshot.child("text").exists() && dataSnapshot.child("time").exists()){

                    // Example: after a REST load reqComplete is true, so the callback on attach
                    // adds nothing; the next change finds both flags false and appends.
                    if(!reqComplete && !resumed){
                        if(notAvailLayout.getVisibility() == View.VISIBLE){
                            notAvailLayout.setVisibility(View.GONE);
                        }
                        String type = dataSnapshot.child("type").getValue().toString();
                        String text = dataSnapshot.child("text").getValue().toString();
                        String time = dataSnapshot.child("time").getValue().toString();

                        commentartList.add(new CommentaryModel(type,text,time));
                        adapter.notifyDataSetChanged();
                    }
                }
                reqComplete = false;
                resumed = false;

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        databaseReference = firebaseDatabase.getReference().child("commentary").child(match_date).child("test").child(match_key);

        // While the fragment is paused, onResume attaches it.
        if(isResumed()){
            databaseReference.addValueEventListener(valueEventListener);
        }
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        Context c;

        public RecyclerViewAdapter(Context activity) {
            c = activity;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.commentry_layout,parent,false);

            return new CommentryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The list is drawn in reverse: with three entries, position 0 shows index 2 and
            // position 2 shows index 0, so the last one added is on top.
            CommentryHolder vholder = (CommentryHolder)holder;
            // The top row gets the card background and the others the middle one; below API 16 the
            // background is left as inflated.
            if(position == 0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vholder.mainLayout.setBackground(getResources().getDrawable(R.drawable.matches_card));
                }
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vholder.mainLayout.setBackground(getResources().getDrawable(R.drawable.middle_background));
                }
            }
            vholder.time.setText(commentartList.get(commentartList.size()- position -1).time);
            vholder.commentry.setText(commentartList.get(commentartList.size()- position -1).text);
            String type = commentartList.get(commentartList.size()- position -1).type;
            // The type picks the row's icon; "none" hides it.
            if(type.equals("none")){
                vholder.image.setVisibility(View.GONE);
            }else if(type.equals("goal")){
                vholder.image.setVisibility(View.VISIBLE);
                vholder.image.setImageDrawable(getResources().getDrawable(R.drawable.football2));
            }else if(type.equals("yellowcard")){
                vholder.image.setVisibility(View.VISIBLE);
                vholder.image.setImageDrawable(getResources().getDrawable(R.drawable.yellowcard));
            }else if(type.equals("redcard")){
                vholder.image.setVisibility(View.VISIBLE);
                vholder.image.setImageDrawable(getResources().getDrawable(R.drawable.redcard));
            }else if(type.equals("substitution")){
                vholder.image.setVisibility(View.VISIBLE);
                vholder.image.setImageDrawable(getResources().getDrawable(R.drawable.substitution));
            }
        }

        @Override
        public int getItemCount() {
            return commentartList.size();
        }

        /**
         * Looks up the row's views once per inflated row.
         */
        private class CommentryHolder extends RecyclerView.ViewHolder{

            LinearLayout mainLayout;
            TextView time;
            TextView commentry;
            ImageView image;

            public CommentryHolder(View view) {
                super(view);
                mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);
                time = (TextView)view.findViewById(R.id.time);
                commentry = (TextView)view.findViewById(R.id.commentry);
                image = (ImageView)view.findViewById(R.id.image);
            }
        }
    }

    /**
     * Holds one entry's three strings as read from the REST JSON or the database.
     */
    private class CommentaryModel {

        String type;
        String text;
        String time;

        public CommentaryModel(String type, String text, String time) {
            this.type = type;
            this.text = text;
            this.time = time;
        }
    }
}
