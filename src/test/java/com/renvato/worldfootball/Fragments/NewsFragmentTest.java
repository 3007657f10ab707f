/*
 * Places a news card in the main screen's frame with its item in the arguments, then checks that
 * the image view is given the item's url and that a click opens the article with the same four
 * values.
 */
package com.renvato.worldfootball.Fragments;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.Activities.BaseActivity;
import com.renvato.worldfootball.AppTestCase;
import com.renvato.worldfootball.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class NewsFragmentTest extends AppTestCase {

    @Test
    public void cardShowsItsImageAndOpensTheArticleWithIt() throws Exception {
        BaseActivity host = launch(BaseActivity.class, new Intent());
        Bundle item = new Bundle();
        item.putString("header", "Derby");
        item.putString("subheading", "Derby sub");
        item.putString("content", "Derby text");
        // The card takes its image from "url", and the article is expected to receive it as the
        // image url.
        item.putString("url", "https://news-backend.example/Derby.png");
        NewsFragment card = new NewsFragment();
        card.setArguments(item);
        // commitNow builds the card's view at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, card).commitNow();
        assertTrue(((SimpleDraweeView) card.getView().findViewById(R.id.newsImage)).getController().toString()
                .contains("https://news-backend.example/Derby.png"));

        card.getView().findViewById(R.id.mainLayout).performClick();
        assertArticleOpens(host, "Derby", "Derby sub", "Derby text", "https://news-backend.example/Derby.png");
    }
}
