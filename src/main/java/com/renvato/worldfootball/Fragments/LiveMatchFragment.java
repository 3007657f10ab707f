package com.renvato.worldfootball.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvato.worldfootball.R;

/**
 * One page of HomeFragment's live-match pager. It is built with no arguments and shows a plain
 * card.
 */
public class LiveMatchFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_match_fragment, container, false);
    }
}
