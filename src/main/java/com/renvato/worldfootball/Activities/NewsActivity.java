/*
 * Fills an article screen from its starting intent and fetches nothing itself. onCreate inflates
 * the layout, looks up the image and three text views, then copies the "image_url" extra into the
 * image and the other three extras into the texts.
 */
package com.renvato.worldfootball.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.R;

/**
 * Shows one article from the extras it is started with: "image_url", "header", "subheading" and
 * "content".
 */
public class NewsActivity extends AppCompatActivity {

    SimpleDraweeView newsImage;
    TextView heading, subheading, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // The lookups must come after setContentView, because the views exist only once the layout
        // is inflated.
        newsImage = (SimpleDraweeView) findViewById(R.id.newsImage);
        heading = (TextView) findViewById(R.id.heading);
        subheading = (TextView) findViewById(R.id.subheading);
        content = (TextView) findViewById(R.id.content);

        newsImage.setImageURI(getIntent().getStringExtra("image_url"));
        heading.setText(getIntent().getStringExtra("header"));
        subheading.setText(getIntent().getStringExtra("subheading"));
        content.setText(getIntent().getStringExtra("content"));
    }
}
