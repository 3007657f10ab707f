/*
 * Shows one news item as a tappable image card. The four values arrive in the fragment arguments,
 * the image is loaded from url into the Fresco view, and a tap opens NewsActivity with all four
 * values as intent extras.
 */
package com.renvato.worldfootball.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.Activities.NewsActivity;
import com.renvato.worldfootball.R;

public class NewsFragment extends Fragment {

    String header,subheading,content,url;
    RelativeLayout mainLayout;
    SimpleDraweeView newsImage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment,container,false);
        // Without arguments all four fields stay null and are passed on as they are.
        if(getArguments()!=null)
        {
            header = getArguments().getString("header");
            subheading =  getArguments().getString("subheading");
            content =  getArguments().getString("content");
            url = getArguments().getString("url");
        }
        mainLayout = view.findViewById(R.id.mainLayout);
        newsImage = view.findViewById(R.id.newsImage);
        newsImage.setImageURI(url);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the image under "image_url", the key NewsActivity reads, and the other three
                // values under the keys this fragment received them.
                startActivity(new Intent(getActivity(), NewsActivity.class).putExtra("image_url",url).putExtra("header",header).putExtra("subheading",subheading).putExtra("content",content));
            }
        });
        return view;
    }
}
