/*
 * Checks the matches list for one day. It is loaded from the fixtures2/<date>/ nodes of the
 * fixtures host and shown in the default time zone, which each test sets. Matches are grouped
 * under league header rows. A finished match shows its penalty score if present, else its
 * extra-time score, else the regular score, and a match not yet started shows its local kickoff
 * time. The other tests cover the empty day, reload after a network error, picking a second day
 * while the first loads, live updates of one row, and the date stepping helpers.
 */
package com.renvato.worldfootball.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvato.worldfootball.AppTestCase;
import com.renvato.worldfootball.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import backend.LocalBackend;

import static org.junit.Assert.assertEquals;

public class MatchesFragmentTest extends AppTestCase {

    private static final String HOST = "fixtures-db.example";
    private MatchesFragment matches;

    /**
     * Builds the regular-score fields that are spliced into a fixture.
     */
    private static String regular(String team1, String team2) {
        return "\"team1_score\":\"" + team1 + "\",\"team2_score\":\"" + team2 + "\"";
    }

    /**
     * Waits for both the expected child count and a hidden progress bar, so no row is read from a
     * list that is half loaded.
     */
    private View row(final int position, final int count) throws Exception {
        final RecyclerView rows = matches.matchesRecyclerView;
        waitUntil(() -> rows.getChildCount() == count && matches.progressBar.getVisibility() == View.GONE);
        return rows.getChildAt(position);
    }

    @Test
    public void dayKeepsLocalMatchesGroupedByLeagueWithTheHighestScoreOrTheKickOff() throws Exception {
        // At GMT+2, Roma at 23:30 UTC on the 9th becomes 01:30 on the 10th and is kept. Everton at
        // 22:30 UTC on the 10th becomes 00:30 on the 11th and is dropped. That leaves 5 rows: two
        // headers, Arsenal, Leeds and Roma.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        put(HOST, "fixtures2/2030-03-09/p1", fixture("Roma", "Lazio", "2030-03-09", "23:30", "Serie A", "", regular("0", "0")));
        put(HOST, "fixtures2/2030-03-10/a1", fixture("Arsenal", "Chelsea", "2030-03-10", "12:00", "Premier League", "FT",
                "\"team1_penalty_score\":\"5\",\"team2_penalty_score\":\"4\",\"team1_extratime_score\":\"2\",\"team2_extratime_score\":\"2\"," + regular("1", "1")));
        put(HOST, "fixtures2/2030-03-10/a2", fixture("Everton", "Fulham", "2030-03-10", "22:30", "Premier League", "FT", regular("0", "0")));
        // No regular score here: the live updates, which follow at once, show only regular or penalty scores.
        put(HOST, "fixtures2/2030-03-10/a3", fixture("Leeds", "Wolves", "2030-03-10", "15:00", "Premier League", "AET",
                "\"team1_penalty_score\":\"\",\"team1_extratime_score\":\"3\",\"team2_extratime_score\":\"2\""));
        matches = openMatches("2030-03-10");
        assertEquals("10 Mar 2030", matches.date.getText().toString());

        // Both league headers, Serie A included, are expected to carry the same ", England"
        // suffix.
        assertEquals("Premier League, England", text(row(0, 5), R.id.league_name));
        assertEquals("Arsenal", text(row(1, 5), R.id.team1_full));
        assertEquals("Chelsea", text(row(1, 5), R.id.team2_full));
        // Arsenal has penalties 5-4, extra time 2-2 and regular 1-1; the penalty score wins.
        assertEquals("5 - 4", text(row(1, 5), R.id.live_score));
        assertEquals("FT", text(row(1, 5), R.id.match_status));
        // A match with status "FT" hides its kickoff time.
        assertEquals(View.GONE, row(1, 5).findViewById(R.id.match_time).getVisibility());
        assertEquals("Leeds", text(row(2, 5), R.id.team1_full));
        // Leeds has an empty penalty score, so the extra-time score 3-2 is shown.
        assertEquals("3 - 2", text(row(2, 5), R.id.live_score));
        assertEquals("Serie A, England", text(row(3, 5), R.id.league_name));
        assertEquals("Roma", text(row(4, 5), R.id.team1_full));
        // Roma has an empty status, so it shows its local kickoff and no score.
        assertEquals("01:30", text(row(4, 5), R.id.match_time));
        assertEquals(View.GONE, row(4, 5).findViewById(R.id.live_score).getVisibility());
        assertEquals(View.GONE, matches.notavailLayout.getVisibility());
    }

    @Test
    public void matchStoredUnderTheNextUtcDayFallsOnTheSelectedLocalDay() throws Exception {
        // At GMT-5, Arsenal at 02:00 UTC on the 11th becomes 21:00 on the 10th, so the next UTC
        // day's node must be read too. Everton at 03:00 UTC on the 10th becomes 22:00 on the 9th
        // and is dropped.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        put(HOST, "fixtures2/2030-03-11/n1", fixture("Arsenal", "Chelsea", "2030-03-11", "02:00", "Premier League", "", regular("0", "0")));
        put(HOST, "fixtures2/2030-03-10/n2", fixture("Everton", "Fulham", "2030-03-10", "03:00", "Premier League", "", regular("0", "0")));
        matches = openMatches("2030-03-10");
        assertEquals("Arsenal", text(row(1, 2), R.id.team1_full));
        assertEquals("21:00", text(row(1, 2), R.id.match_time));
    }

    @Test
    public void dayWithoutMatchesShowsNotAvailable() throws Exception {
        matches = openMatches("2030-03-10");
        // Waits only for the load to end with zero rows.
        row(0, 0);
        assertEquals(View.VISIBLE, matches.notavailLayout.getVisibility());
    }

    @Test
    public void networkErrorOffersAReloadOfTheSelectedDay() throws Exception {
        backend.stop();
        matches = openMatches("2030-03-10");
        waitUntil(() -> matches.reloadImage.getVisibility() == View.VISIBLE);
        // The matches list's toast has no trailing period.
        assertEquals("Internet Error", ShadowToast.getTextOfLatestToast());
        backend = LocalBackend.start(null);
        put(HOST, "fixtures2/2030-03-10/a1", FIXTURE);
        matches.reloadImage.performClick();
        assertEquals("Arsenal", text(row(1, 2), R.id.team1_full));
    }

    @Test
    public void pickingAnotherDayWhileOneLoadsShowsOnlyTheLastDay() throws Exception {
        put(HOST, "fixtures2/2030-03-10/a1", FIXTURE);
        put(HOST, "fixtures2/2030-03-20/b1", fixture("Everton", "Fulham", "2030-03-20", "15:00", "Premier League", "", regular("0", "0")));
        matches = openMatches("2030-03-10");
        // The second day is picked while the first may still be loading. After an extra second,
        // liveMatchesList must still hold only the two entries of 2030-03-20, so no late result of
        // the first day is added.
        pick(matches, "2030-03-20");
        assertEquals("Everton", text(row(1, 2), R.id.team1_full));
        runFor(1000);
        assertEquals(2, matches.liveMatchesList.size());
    }

    @Test
    public void rowFollowsItsLiveNode() throws Exception {
        put(HOST, "fixtures2/2030-03-10/a1", FIXTURE);
        matches = openMatches("2030-03-10");
        assertEquals(View.VISIBLE, row(1, 2).findViewById(R.id.match_time).getVisibility());
        // Writing the same node again switches the row from kickoff time to the live score and
        // status.
        put(HOST, "fixtures2/2030-03-10/a1", fixture("Arsenal", "Chelsea", "2030-03-10", "12:00", "Premier League", "52'", regular("2", "1")));
        waitUntil(() -> "2 - 1".equals(text(row(1, 2), R.id.live_score)));
        assertEquals("52'", text(row(1, 2), R.id.match_status));
        assertEquals(View.VISIBLE, row(1, 2).findViewById(R.id.live_score).getVisibility());
    }

    @Test
    public void neighbouringDaysCrossMonthAndYearEnds() {
        // prevDate and nextDate work on "yyyy-MM-dd" strings and need no backend. The cases cross
        // a month end, the leap day of 2032 and a year end.
        MatchesFragment fragment = new MatchesFragment();
        assertEquals("2030-02-28", fragment.prevDate("2030-03-01"));
        assertEquals("2032-02-29", fragment.nextDate("2032-02-28"));
        assertEquals("2031-01-01", fragment.nextDate("2030-12-31"));
        assertEquals("2030-12-31", fragment.prevDate("2031-01-01"));
    }
}
