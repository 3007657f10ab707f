/*
 * Checks the odds tab of a match screen. Its node holds a list of odds entries, each shown as one
 * card with a heading, team names and rates. Only the first card shows the draw rates, and its
 * second-team section takes the middle background instead of a rounded bottom. Writing the node
 * again must add or drop cards to match the new list. The other tests cover an empty node and
 * reload after a network error.
 */
package com.renvato.worldfootball.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvato.worldfootball.AppTestCase;
import com.renvato.worldfootball.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OddsFragmentTest extends AppTestCase {

    private static final String HOST = "odds-database.example", NODE = "odds/" + DAY + "/" + KEY + "/odds";
    private OddsFragment odds;

    /**
     * A "[" opens the array before the first entry and a comma goes before each later one. Every
     * entry has the same teams and rates, so only odds_name tells cards apart.
     */
    private static String odds(String... names) {
        StringBuilder list = new StringBuilder();
        for (String name : names) {
            list.append(list.length() == 0 ? "[" : ",").append("{\"odds_name\":\"").append(name).append("\",\"rate_team\":\"Arsenal\",")
                    .append("\"rate_team2\":\"Chelsea\",\"rate\":\"1.5\",\"rate2\":\"2.5\",\"rateT\":\"1.6\",\"rateT2\":\"2.4\",")
                    .append("\"rateD\":\"3.1\",\"rateD2\":\"3.2\"}");
        }
        return list.append("]").toString();
    }

    private RecyclerView open() throws Exception {
        odds = tab(openMatch(), 2, OddsFragment.class);
        return odds.recyclerView;
    }

    @Test
    public void oneCardPerEntryWithTheDrawOnTheFirstAndTheLiveListGrowsAndShrinks() throws Exception {
        put(HOST, NODE, odds("Bet A", "Bet B"));
        RecyclerView rows = open();
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Bet A", text(row(rows, 0), R.id.heading));
        assertEquals("Arsenal", text(row(rows, 0), R.id.rate_team));
        assertEquals("2.4", text(row(rows, 0), R.id.rateT2));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.draw_layout).getVisibility());
        assertEquals("3.1", text(row(rows, 0), R.id.rateD));
        // On the first card the second-team section sits above the visible draw row and takes the
        // middle background. On the second card, with the draw hidden, it takes the rounded
        // bottom.
        assertEquals(R.drawable.middle_background, resId(row(rows, 0).findViewById(R.id.team2_layout).getBackground()));
        assertEquals("Bet B", text(row(rows, 1), R.id.heading));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.draw_layout).getVisibility());
        assertEquals(R.drawable.round_bottom_background, resId(row(rows, 1).findViewById(R.id.team2_layout).getBackground()));

        put(HOST, NODE, odds("Bet A", "Bet B", "Bet C"));
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("Bet C", text(row(rows, 2), R.id.heading));
        // Writing one entry over three leaves one card, and Bet D at position 0 shows the list was
        // replaced, not appended.
        put(HOST, NODE, odds("Bet D"));
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Bet D", text(row(rows, 0), R.id.heading));
    }

    @Test
    public void missingOddsShowNotAvailableUntilLiveOddsArrive() throws Exception {
        RecyclerView rows = open();
        // Waits for the reference to be set before checking not-available, so the live odds
        // written next arrive after the tab has started watching.
        waitUntil(() -> odds.databaseReference != null);
        assertEquals(View.VISIBLE, odds.notAvailLayout.getVisibility());
        put(HOST, NODE, odds("Bet A"));
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, odds.notAvailLayout.getVisibility());
    }

    @Test
    public void networkErrorOffersAReload() throws Exception {
        // The tab starts in the failed state; odds are seeded only after the toast, so the reload
        // click is what loads them.
        odds = tabOffline(2, OddsFragment.class);
        assertTrue(ShadowToast.showedToast("Internet Error."));
        put(HOST, NODE, odds("Bet A"));
        odds.reload.performClick();
        waitUntil(() -> odds.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, odds.reload.getVisibility());
    }
}
