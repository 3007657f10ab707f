/*
 * Fills a video screen from its starting intent. onCreate copies the image URL, heading and
 * subheading extras into the views, then attaches a click listener to the image. The "video_url"
 * extra is not read until that listener runs.
 */
package com.renvato.worldfootball.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.R;

/**
 * Shows one video item from the extras it is started with: "image_url", "header" and
 * "subheading". Tapping the image plays "video_url" in whichever app handles that URL.
 */
public class VideoActivity extends AppCompatActivity {

    SimpleDraweeView newsImage;
    TextView heading, subheading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        newsImage = (SimpleDraweeView) findViewById(R.id.newsImage);
        heading = (TextView) findViewById(R.id.heading);
        subheading = (TextView) findViewById(R.id.subheading);

        newsImage.setImageURI(getIntent().getStringExtra("image_url"));
        heading.setText(getIntent().getStringExtra("header"));
        subheading.setText(getIntent().getStringExtra("subheading"));

        newsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the intent at tap time and passed to an ACTION_VIEW intent,
                // so the system chooses the app that opens it. This screen never plays the video
                // itself.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("video_url"))));
            }
        });
    }
}
