/*
 * Checks the lineups tab of a match screen. For the selected team it expects a "LineUps" heading
 * and starting players, then a "Coach" heading and coaches, then a "Substitutes" heading and
 * substitutes. Each group's rows take rounded or middle backgrounds by their place in the group.
 * The two tabs carry the teams' short names, with "Home" and "Away" when none is given. Selecting
 * a tab fetches that team again. Error tests cover the reload path and check that tab switches do
 * not add request-dispatch threads.
 */
package com.renvato.worldfootball.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvato.worldfootball.AppTestCase;
import com.renvato.worldfootball.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LineUpsFragmentTest extends AppTestCase {

    private static final String HOST = "football-db.example", NODE = "lineups/" + DAY + "/" + KEY;
    private LineUpsFragment lineUps;

    /**
     * list.length() == 1 means only "[" has been written, so no comma goes before the first
     * player. No names gives "[]", an empty group.
     */
    private static String players(String... names) {
        StringBuilder list = new StringBuilder("[");
        for (String name : names) {
            list.append(list.length() == 1 ? "" : ",").append("{\"lineup_player\":\"").append(name).append("\",\"lineup_position\":\"-\"}");
        }
        return list.append("]").toString();
    }

    /**
     * Combines the three groups of one team into the object the tab reads for a team.
     */
    private static String team(String[] lineUp, String[] coach, String[] substitutes) {
        return "{\"starting_lineups\":" + players(lineUp) + ",\"coach\":" + players(coach) + ",\"substitutes\":" + players(substitutes) + "}";
    }

    /**
     * The background is read from mainLayout inside the row, not from the row itself.
     */
    private void assertPlayer(RecyclerView rows, int position, String name, int background) throws Exception {
        assertEquals(name, text(row(rows, position), R.id.playerName));
        assertEquals(background, resId(row(rows, position).findViewById(R.id.mainLayout).getBackground()));
    }

    @Test
    public void teamTabsShowLineUpCoachAndSubstitutesAndSwitchingFetchesAgain() throws Exception {
        // Only team1 is seeded. Its 3 players, 1 coach and 2 substitutes plus 3 headings make the
        // 9 rows waited for below.
        put(HOST, NODE, "{\"team1\":" + team(new String[]{"Raya", "Saliba", "Saka"}, new String[]{"Arteta"}, new String[]{"Jesus", "Trossard"}) + "}");
        lineUps = tab(openMatch(), 4, LineUpsFragment.class);
        final RecyclerView rows = lineUps.recyclerView;
        assertEquals("Ars", lineUps.tabs.getTabAt(0).getText().toString());
        assertEquals("Che", lineUps.tabs.getTabAt(1).getText().toString());
        waitUntil(() -> rows.getAdapter().getItemCount() == 9);
        assertEquals("LineUps", text(row(rows, 0), R.id.heading));
        // The first, middle and last players of a group get round_tob, middle and round_bottom
        // backgrounds. A coach alone in his group gets matches_card.
        assertPlayer(rows, 1, "Raya", R.drawable.round_tob_background);
        assertPlayer(rows, 2, "Saliba", R.drawable.middle_background);
        assertPlayer(rows, 3, "Saka", R.drawable.round_bottom_background);
        assertEquals("Coach", text(row(rows, 4), R.id.heading));
        assertPlayer(rows, 5, "Arteta", R.drawable.matches_card);
        assertEquals("Substitutes", text(row(rows, 6), R.id.heading));
        assertPlayer(rows, 7, "Jesus", R.drawable.round_tob_background);
        assertPlayer(rows, 8, "Trossard", R.drawable.round_bottom_background);

        // Team 2 is seeded under its own child path. The tab switch is expected to read it, giving
        // 6 rows: 3 headings, Sanchez and two coaches.
        put(HOST, NODE + "/team2", team(new String[]{"Sanchez"}, new String[]{"Maresca", "Assistant"}, new String[0]));
        lineUps.tabs.getTabAt(1).select();
        waitUntil(() -> rows.getAdapter().getItemCount() == 6);
        assertPlayer(rows, 1, "Sanchez", R.drawable.round_tob_background);
        assertPlayer(rows, 3, "Maresca", R.drawable.round_tob_background);
        assertPlayer(rows, 4, "Assistant", R.drawable.round_bottom_background);
        // With no substitutes, the last row is a heading with empty text instead of "Substitutes".
        assertEquals("", text(row(rows, 5), R.id.heading));
    }

    @Test
    public void missingLineUpsShowNotAvailableAndHideTheTabsWhichKeepTheirNamesWithoutShortNames() throws Exception {
        // Short names of "-" make the tabs fall back to "Home" and "Away". The tabs are still
        // hidden because no lineups are seeded.
        lineUps = tab(openMatch(FIXTURE.replace("\"Ars\"", "\"-\"").replace("\"Che\"", "\"-\"")), 4, LineUpsFragment.class);
        waitUntil(() -> lineUps.notAvailLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lineUps.tabs.getVisibility());
        assertEquals("Home", lineUps.tabs.getTabAt(0).getText().toString());
        assertEquals("Away", lineUps.tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void networkErrorOffersAReload() throws Exception {
        lineUps = tabOffline(4, LineUpsFragment.class);
        assertTrue(ShadowToast.showedToast("Internet Error."));
        assertEquals(View.GONE, lineUps.tabs.getVisibility());
        put(HOST, NODE, "{\"team1\":" + team(new String[]{"Raya"}, new String[0], new String[0]) + "}");
        lineUps.reload.performClick();
        // Four rows are the 3 headings plus Raya; the tabs come back once data loads.
        waitUntil(() -> lineUps.recyclerView.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, lineUps.tabs.getVisibility());
    }

    @Test
    public void reloadAfterANetworkErrorFetchesTheSelectedTeamAndSwitchesShareOneRequestQueue() throws Exception {
        String both = "{\"team1\":" + team(new String[]{"Raya"}, new String[0], new String[0])
                + ",\"team2\":" + team(new String[]{"Sanchez"}, new String[0], new String[0]) + "}";
        put(HOST, NODE, both);
        lineUps = tab(openMatch(), 4, LineUpsFragment.class);
        final RecyclerView rows = lineUps.recyclerView;
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        // Counts Volley dispatcher threads after the first load. Two more tab switches must not
        // raise the count, so the switches share the first request queue.
        int dispatchers = threads("com.android.volley.NetworkDispatcher");
        for (int team : new int[]{1, 0}) {
            lineUps.tabs.getTabAt(team).select();
            waitUntil(() -> lineUps.progressBar.getVisibility() == View.GONE);
        }
        assertTrue(threads("com.android.volley.NetworkDispatcher") <= dispatchers);

        backend.stop();
        lineUps.tabs.getTabAt(1).select();
        waitUntil(() -> lineUps.reload.getVisibility() == View.VISIBLE);
        // The restarted backend is given the same data again before the reload.
        backend = LocalBackend.start(null);
        put(HOST, NODE, both);
        lineUps.reload.performClick();
        waitUntil(() -> lineUps.tabs.getVisibility() == View.VISIBLE && lineUps.progressBar.getVisibility() == View.GONE);
        // The reload keeps tab 1 selected and loads that team, so Sanchez is shown instead of
        // team1's Raya.
        assertEquals(1, lineUps.tabs.getSelectedTabPosition());
        assertEquals("Sanchez", text(row(rows, 1), R.id.playerName));
    }
}
