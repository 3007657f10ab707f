/*
 * Opens the match screen from its row in the Matches tab and checks how its header follows the
 * live match node. Tests write JSON under NODE with put. waitUntil then runs the main thread until
 * the header changes, because updates arrive asynchronously. The rules checked are these: the
 * score replaces the kick-off time once it is present; the half-time line needs both teams'
 * half-time scores; penalty scores take the main slot with the regular score below. The last test
 * holds the backend's port so that tab requests are still pending when their pages close.
 */
package com.renvato.worldfootball.Activities;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.renvato.worldfootball.AppTestCase;
import com.renvato.worldfootball.Fragments.StatsFragment;
import com.renvato.worldfootball.R;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatchActivityTest extends AppTestCase {

    /**
     * The live node uses the same fixtures2/DAY/KEY path as the fixture that matchIntent stores.
     * It is written to the project host rather than the fixtures-db host.
     */
    private static final String NODE = "fixtures2/" + DAY + "/" + KEY;

    @Test
    public void rowOpensTheMatchWhoseHeaderTurnsLiveWithTheHalfTimeScoreAndUpCloses() throws Exception {
        MatchActivity match = openMatch();
        View header = match.findViewById(R.id.appBar);
        assertEquals("Premier League, England", text(header, R.id.league_name));
        assertEquals("Arsenal", text(header, R.id.team1_full));
        assertEquals("Chelsea", text(header, R.id.team2_full));
        assertEquals("12:00", text(header, R.id.match_time));
        // The score stays hidden until live data supplies one.
        assertEquals(View.GONE, match.findViewById(R.id.score).getVisibility());
        TabLayout tabs = match.findViewById(R.id.tabs);
        String[] titles = {"OVERVIEW", "COMMENTARY", "ODDS", "STATS", "LINE UPS"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        put("YOUR-FIREBASE-PROJECT-ID.firebaseio.com", NODE, "{\"match_status\":\"50'\",\"team1_score\":\"2\",\"team2_score\":\"0\","
                + "\"team1_halftime_score\":\"1\",\"team2_halftime_score\":\"0\"}");
        // The condition includes visibility, since the score view was GONE above and its text
        // alone does not show it is displayed.
        waitUntil(() -> "2 - 0".equals(text(header, R.id.score)) && header.findViewById(R.id.score).getVisibility() == View.VISIBLE);
        assertEquals("50'", text(header, R.id.match_status));
        assertEquals("1 - 0", text(header, R.id.lastScore));
        assertEquals(View.GONE, match.findViewById(R.id.match_time).getVisibility());

        shadowOf(match).clickMenuItem(android.R.id.home);
        assertTrue(match.isFinishing());
    }

    @Test
    public void penaltyShootOutLeadsWithTheRegularScoreBelowAndBackCloses() throws Exception {
        // Here the live node is written before the match opens. For example, 1-1 after play with
        // 4-3 on penalties must put 4 - 3 on top and 1 - 1 below.
        put("YOUR-FIREBASE-PROJECT-ID.firebaseio.com", NODE, "{\"match_status\":\"FT\",\"team1_score\":\"1\",\"team2_score\":\"1\","
                + "\"team1_penalty_score\":\"4\",\"team2_penalty_score\":\"3\"}");
        final MatchActivity match = openMatch(fixture("Arsenal", "Chelsea", DAY, "12:00", "Premier League", "FT",
                "\"team1_score\":\"1\",\"team2_score\":\"1\""));
        waitUntil(() -> "4 - 3".equals(text(match.findViewById(R.id.appBar), R.id.score)));
        assertEquals("1 - 1", text(match.findViewById(R.id.appBar), R.id.lastScore));
        assertEquals("FT", text(match.findViewById(R.id.appBar), R.id.match_status));
        match.onBackPressed();
        assertTrue(match.isFinishing());
    }

    @Test
    public void halfTimeScoreOfOneTeamAloneIsNotShown() throws Exception {
        final MatchActivity match = openMatch();
        // Only team1's half-time score is written, so the half-time line must stay hidden while
        // the full score 1 - 0 still shows.
        put("YOUR-FIREBASE-PROJECT-ID.firebaseio.com", NODE, "{\"match_status\":\"40'\",\"team1_score\":\"1\",\"team2_score\":\"0\","
                + "\"team1_halftime_score\":\"1\"}");
        waitUntil(() -> "40'".equals(text(match.findViewById(R.id.appBar), R.id.match_status)));
        assertEquals("1 - 0", text(match.findViewById(R.id.appBar), R.id.score));
        assertEquals(View.GONE, match.findViewById(R.id.lastScore).getVisibility());
    }

    @Test
    public void tabRequestsFailingAfterTheirPagesClosedAreDropped() throws Exception {
        Intent intent = matchIntent(FIXTURE);
        // hold stops the backend and binds its port without answering, so every request the
        // match's tabs make stays pending.
        ServerSocket held = hold();
        MatchActivity match = launch(MatchActivity.class, intent);
        // The overview and commentary pages close here, the other three when the match closes.
        tab(match, 3, StatsFragment.class);
        // Closing the match destroys the remaining pages while their requests are still waiting.
        close(match);
        // Releasing the port fails those requests after their pages are gone. Nothing in the
        // second of main-thread work that release runs may throw.
        release(held);
    }
}
