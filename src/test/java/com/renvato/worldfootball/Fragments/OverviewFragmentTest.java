/*
 * Checks the overview tab of a match screen. Its rows are a Highlights heading and body, a Key
 * events heading and one row per event, then a Match Details heading and one details row. A
 * highlights video of "-" hides the highlights rows, and details given as "-" or left out are
 * hidden. Event rows take an icon by type or card colour and rounded or middle backgrounds by
 * their place in the list. Live writes to the node rebuild the rows, and a view that is built
 * again and then detached must not react to later writes.
 */
package com.renvato.worldfootball.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renvato.worldfootball.Activities.MatchActivity;
import com.renvato.worldfootball.AppTestCase;
import com.renvato.worldfootball.R;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OverviewFragmentTest extends AppTestCase {

    private static final String HOST = "YOUR_PROJECT_ID.firebaseio.com";
    private MatchActivity match;
    private RecyclerView rows;

    /**
     * Builds one key event. Team 2 fields are always "-", and card_score carries either a score
     * such as "1 - 0" or a card colour such as "yellowcard".
     */
    private static String event(String type, String time, String player1, String sub1, String cardScore) {
        return "{\"type\":\"" + type + "\",\"time\":\"" + time + "\",\"team1_player\":\"" + player1 + "\",\"team2_player\":\"-\","
                + "\"team1_sub_player\":\"" + sub1 + "\",\"team2_sub_player\":\"-\",\"card_score\":\"" + cardScore + "\"}";
    }

    /**
     * Builds the whole overview node. match_date is fixed, while the other detail fields and the
     * events come from the caller.
     */
    private static String overview(String videoUrl, String details, String events) {
        return "{\"highlights\":{\"heading\":\"Arsenal 2-1\",\"subheading\":\"Late winner\",\"match_report\":\"A late winner\","
                + "\"image_url\":\"https://x.example/h.png\",\"video_url\":\"" + videoUrl + "\"},"
                + "\"match_details\":{\"match_date\":\"10 Mar 2030\"," + details + "},\"key_events\":[" + events + "]}";
    }

    private OverviewFragment overview;

    private void open() throws Exception {
        match = openMatch();
        overview = tab(match, 0, OverviewFragment.class);
        // The list is found in the tab's view, so the assertions read the view that is actually
        // shown.
        rows = view(overview, R.id.recyclerView);
    }

    private void assertEvent(int position, int background, int icon) throws Exception {
        assertEquals(background, resId(row(rows, position).findViewById(R.id.main_layout).getBackground()));
        ImageView image = row(rows, position).findViewById(R.id.image);
        // An icon of 0 stands for a hidden image, so events with no icon can be checked with the
        // same call.
        assertEquals(icon, image.getVisibility() == View.GONE ? 0 : resId(image.getDrawable()));
    }

    @Test
    public void showsHighlightsKeyEventsAndDetailsAndTheHighlightsPlay() throws Exception {
        put(HOST, "overview/" + DAY + "/" + KEY, overview("https://x.example/h.mp4",
                "\"refree\":\"M. Dean\",\"venue\":\"-\",\"team1_news\":\"Saka fit\",\"team2_news\":\"-\",\"team_form\":\"WWD\",\"h2h\":\"-\"",
                event("goal", "12'", "Saka", "-", "1 - 0") + "," + event("card", "20'", "Rice", "-", "yellowcard") + ","
                        + event("card", "30'", "Odegaard", "-", "redcard") + "," + event("substitution", "60'", "Havertz", "Jesus", "-") + ","
                        + event("var", "70'", "-", "-", "1 - 1")));
        open();
        // With 5 events, the rows are 3 highlights rows, 5 events and 2 details rows, making 10.
        waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        assertEquals("Highlights", text(row(rows, 0), R.id.heading));
        assertEquals("A late winner", text(row(rows, 1), R.id.text));
        assertEquals("Key events", text(row(rows, 2), R.id.heading));

        // A goal uses the football2 icon and shows its score. Cards take their icon from
        // card_score, and a substitution uses substitution2 and shows the incoming player.
        assertEvent(3, R.drawable.round_tob_background, R.drawable.football2);
        assertEquals("1 - 0", text(row(rows, 3), R.id.score));
        assertEquals("Saka", text(row(rows, 3), R.id.team1_player));
        assertEvent(4, R.drawable.middle_background, R.drawable.yellowcard);
        assertEquals(View.GONE, row(rows, 4).findViewById(R.id.score).getVisibility());
        assertEvent(5, R.drawable.middle_background, R.drawable.redcard);
        assertEvent(6, R.drawable.middle_background, R.drawable.substitution2);
        assertEquals("Jesus", text(row(rows, 6), R.id.team1_sub_player));
        assertEvent(7, R.drawable.round_bottom_background, 0);
        // A "var" event has no icon, shows its type in the time field and keeps its score.
        assertEquals("var", text(row(rows, 7), R.id.time));
        assertEquals("1 - 1", text(row(rows, 7), R.id.score));

        assertEquals("Match Details", text(row(rows, 8), R.id.heading));
        View details = row(rows, 9);
        assertEquals("Date : 10 Mar 2030", text(details, R.id.date));
        // The time comes from the match's fixture, not from match_details, which has no time
        // field.
        assertEquals("Time : 12:00", text(details, R.id.time));
        assertEquals("Referee : M. Dean", text(details, R.id.referee));
        // Fields given as "-" hide their views: venue, team2_news and h2h here.
        assertEquals(View.GONE, details.findViewById(R.id.venue).getVisibility());
        assertEquals("Saka fit", text(details, R.id.team1_news));
        assertEquals(View.GONE, details.findViewById(R.id.team2_news).getVisibility());
        assertEquals("WWD", text(details, R.id.team_form));
        assertEquals(View.GONE, details.findViewById(R.id.h2h).getVisibility());

        row(rows, 1).findViewById(R.id.image).performClick();
        assertVideoOpens(match, "Arsenal 2-1", "Late winner", "https://x.example/h.mp4");
    }

    @Test
    public void highlightsWaitForAVideoAndFollowLiveUpdates() throws Exception {
        String noNews = "\"refree\":\"-\",\"venue\":\"-\",\"team1_news\":\"-\",\"team2_news\":\"-\",\"team_form\":\"-\",\"h2h\":\"-\"";
        put(HOST, "overview/" + DAY + "/" + KEY, overview("-", noNews, event("goal", "12'", "Saka", "-", "1 - 0")));
        open();
        // Six rows: 2 highlights rows, the Key events heading, one event, and 2 details rows.
        waitUntil(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.heading).getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.mainLayout).getVisibility());
        // A lone event takes the full matches_card background instead of a rounded top or bottom.
        assertEvent(3, R.drawable.matches_card, R.drawable.football2);
        assertEquals(View.GONE, row(rows, 5).findViewById(R.id.heading1).getVisibility());
        assertEquals(View.GONE, row(rows, 5).findViewById(R.id.team_form).getVisibility());

        put(HOST, "overview/" + DAY + "/" + KEY, overview("https://x.example/h.mp4", noNews, ""));
        // With a video and no events there are 5 rows. The Key events heading row stays in place
        // but hidden, as the check below shows.
        waitUntil(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals("Highlights", text(row(rows, 0), R.id.heading));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.mainLayout).getVisibility());
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.heading).getVisibility());
    }

    @Test
    public void liveUpdateLackingHighlightsADetailAndAnEventShowsTheRest() throws Exception {
        String node = "overview/" + DAY + "/" + KEY;
        put(HOST, node, overview("https://x.example/h.mp4", "\"refree\":\"-\",\"venue\":\"-\",\"team1_news\":\"-\",\"team2_news\":\"-\","
                + "\"team_form\":\"-\",\"h2h\":\"-\"", event("goal", "12'", "Saka", "-", "1 - 0")));
        open();
        waitUntil(() -> rows.getAdapter().getItemCount() == 6);
        // This write has no highlights, a null between two events, only a venue among the details
        // and no refree. The null is skipped, so 7 rows remain: 2 + 1 + 2 events + 2.
        put(HOST, node, "{\"match_details\":{\"match_date\":\"10 Mar 2030\",\"venue\":\"Emirates\"},\"key_events\":["
                + event("goal", "12'", "Saka", "-", "1 - 0") + ",null," + event("card", "20'", "Rice", "-", "yellowcard") + "]}");
        waitUntil(() -> rows.getAdapter().getItemCount() == 7);
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.mainLayout).getVisibility());
        assertEvent(3, R.drawable.round_tob_background, R.drawable.football2);
        assertEvent(4, R.drawable.round_bottom_background, R.drawable.yellowcard);
        assertEquals("Venue : Emirates", text(row(rows, 6), R.id.venue));
        // The referee is not in the new details, so its view is hidden, not left with the old
        // value.
        assertEquals(View.GONE, row(rows, 6).findViewById(R.id.referee).getVisibility());
    }

    @Test
    public void rebuiltViewLeavesNoListenerBehindOnceDetached() throws Exception {
        String node = "overview/" + DAY + "/" + KEY;
        String noNews = "\"refree\":\"-\",\"venue\":\"-\",\"team1_news\":\"-\",\"team2_news\":\"-\",\"team_form\":\"-\",\"h2h\":\"-\"";
        put(HOST, node, overview("-", noNews, event("goal", "12'", "Saka", "-", "1 - 0")));
        open();
        waitUntil(() -> rows.getAdapter().getItemCount() == 6);
        // Keeps the first reference so the wait can tell when the rebuilt view has made a new one.
        final DatabaseReference first = overview.databaseReference;
        rebuildView(match.getSupportFragmentManager(), overview);
        waitUntil(() -> overview.databaseReference != first);
        match.getSupportFragmentManager().beginTransaction().detach(overview).commitNow();
        // This write has no events and would bring the list to 5 rows. After the tab is detached
        // the count must stay at 6.
        put(HOST, node, overview("-", noNews, ""));
        runFor(1000);
        assertEquals(6, overview.recyclerView.getAdapter().getItemCount());
    }
}
