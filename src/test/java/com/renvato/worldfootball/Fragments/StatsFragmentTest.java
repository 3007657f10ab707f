/*
 * Tests the statistics tab of an opened match. Each test writes a statistics node for HOST to the
 * test backend with put, opens tab 3 as a StatsFragment, then waits on the fragment's fields or
 * its rows before checking them. assertRow reads one RecyclerView row: its visibility, name, both
 * values, and each bar's width and drawable. The three cases are a full load, a late live update
 * that starts from the "not available" view, and a network failure followed by a reload.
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

public class StatsFragmentTest extends AppTestCase {

    /**
     * NODE puts DAY and KEY from AppTestCase under statistics/, and each test writes its JSON to
     * that node on HOST.
     */
    private static final String HOST = "sample-project.example", NODE = "statistics/" + DAY + "/" + KEY;
    private StatsFragment stats;

    private RecyclerView open() throws Exception {
        // Tab index 3 of the opened match is cast to StatsFragment and kept in the field, so later
        // waits can poll haveData, progressBar and databaseReference.
        stats = tab(openMatch(), 3, StatsFragment.class);
        return stats.recyclerView;
    }

    /** Checks a row's values, and its bars' widths (in pixels of half the 320 px screen less margins: 150) and colours. */
    private void assertRow(RecyclerView rows, int position, String name, String home, String away,
                           int homeWidth, int homeBar, int awayWidth, int awayBar) throws Exception {
        // Each bar's expected width is 150 times that side's value divided by the two sides' sum,
        // cut to a whole pixel.
        View row = row(rows, position);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mainLayout).getVisibility());
        assertEquals(name, text(row, R.id.stat_name));
        assertEquals(home, text(row, R.id.team1));
        assertEquals(away, text(row, R.id.team2));
        assertEquals(homeWidth, row.findViewById(R.id.team1_scale).getLayoutParams().width);
        assertEquals(homeBar, resId(row.findViewById(R.id.team1_scale).getBackground()));
        assertEquals(awayWidth, row.findViewById(R.id.team2_scale).getLayoutParams().width);
        assertEquals(awayBar, resId(row.findViewById(R.id.team2_scale).getBackground()));
    }

    @Test
    public void tenRowsWithBarsScaledByShareLargerRedSmallerOrEqualGreen() throws Exception {
        put(HOST, NODE, "{\"possession\":{\"home\":\"60\",\"away\":\"40\"},\"shots_on_target\":{\"home\":\"2\",\"away\":\"6\"},"
                + "\"corners\":{\"home\":\"3\",\"away\":\"3\"},\"fouls\":{\"home\":\"100\",\"away\":\"0\"},\"treatments\":{\"home\":\"0\",\"away\":\"0\"}}");
        RecyclerView rows = open();
        waitUntil(() -> stats.haveData && stats.progressBar.getVisibility() == View.GONE);
        // The list has ten rows even though only five statistics are sent, so the row count does
        // not depend on the data.
        assertEquals(10, rows.getAdapter().getItemCount());
        // 60 and 40 sum to 100, which gives 150*60/100 = 90 and 150*40/100 = 60; the larger home
        // side is red.
        assertRow(rows, 0, "Possession (%)", "60", "40", 90, R.drawable.stat_red_side1, 60, R.drawable.stat_green_side2);
        assertEquals(R.drawable.round_tob_background, resId(row(rows, 0).findViewById(R.id.mainLayout).getBackground()));
        // 2 and 6 sum to 8. 150*2/8 = 37.5 and 150*6/8 = 112.5 become 37 and 112, so widths are
        // truncated.
        assertRow(rows, 1, "Shots on target", "2", "6", 37, R.drawable.stat_green_side1, 112, R.drawable.stat_red_side2);
        // Equal values get equal widths of 75 each, and both bars are green.
        assertRow(rows, 3, "Corners", "3", "3", 75, R.drawable.stat_green_side1, 75, R.drawable.stat_green_side2);
        assertEquals(R.drawable.middle_background, resId(row(rows, 3).findViewById(R.id.mainLayout).getBackground()));
        // 100 against 0 gives the whole 150 to home and 0 to away.
        assertRow(rows, 8, "Fouls", "100", "0", 150, R.drawable.stat_red_side1, 0, R.drawable.stat_green_side2);
        // When both values are zero there is no division by zero: both widths are 0 and both bars
        // are green.
        assertRow(rows, 9, "Treatments", "0", "0", 0, R.drawable.stat_green_side1, 0, R.drawable.stat_green_side2);
        assertEquals(R.drawable.round_bottom_background, resId(row(rows, 9).findViewById(R.id.mainLayout).getBackground()));
    }

    @Test
    public void rowsStayHiddenBehindNotAvailableUntilLiveStatsArrive() throws Exception {
        RecyclerView rows = open();
        // The check waits until the listener's reference exists, so the later put is heard as a
        // live change and not as the first load.
        waitUntil(() -> stats.databaseReference != null);
        assertEquals(View.VISIBLE, stats.notAvailLayout.getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.mainLayout).getVisibility());
        // A statistic that lacks one side's value is left out; the others show.
        put(HOST, NODE, "{\"corners\":{\"home\":\"4\",\"away\":\"1\"},\"fouls\":{\"home\":\"2\"},\"treatments\":{\"home\":\"1\",\"away\":\"0\"}}");
        // Row 9 (Treatments) showing home "1" signals that the whole update has been applied.
        waitUntil(() -> "1".equals(text(row(rows, 9), R.id.team1)));
        // 4 and 1 sum to 5, which gives 150*4/5 = 120 and 150*1/5 = 30.
        assertRow(rows, 3, "Corners", "4", "1", 120, R.drawable.stat_red_side1, 30, R.drawable.stat_green_side2);
        // The Fouls row, which lacked an away value, keeps the "-" placeholder.
        assertEquals("-", text(row(rows, 8), R.id.team1));
        assertEquals(View.GONE, stats.notAvailLayout.getVisibility());
    }

    @Test
    public void networkErrorOffersAReload() throws Exception {
        // The tab is opened through tabOffline, and the test expects an "Internet Error" toast
        // instead of rows.
        stats = tabOffline(3, StatsFragment.class);
        assertTrue(ShadowToast.showedToast("Internet Error"));
        put(HOST, NODE, "{\"corners\":{\"home\":\"4\",\"away\":\"1\"}}");
        // The data is put before the click, so the reload's fetch finds corners 4 and 1.
        stats.reload.performClick();
        waitUntil(() -> "4".equals(text(row(stats.recyclerView, 3), R.id.team1)));
        assertEquals(View.GONE, stats.reload.getVisibility());
    }
}
