/*
 * Checks the commentary tab of a match screen against the local test backend. Seeded entries must
 * show newest first, each with an icon chosen by its type. Entries written later under the "test"
 * child must be added live, and a rebuilt view must neither repeat entries nor hear a live entry
 * twice. An empty node must show the not-available layout, and a failed load must offer a reload.
 * Three of the four tests go through open, which sets the commentary field the assertions read.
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommentaryFragmentTest extends AppTestCase {

    private static final String HOST = "sports-db.example";
    private CommentaryFagment commentary;

    /**
     * Builds one entry whose text repeats its type and time, so type "goal" at "10'" gives text
     * "goal at 10'". Assertions can then check text, time and icon from one argument pair. Values
     * are pasted in unescaped, so they must not contain quotes.
     */
    private static String entry(String type, String time) {
        return "{\"type\":\"" + type + "\",\"text\":\"" + type + " at " + time + "\",\"time\":\"" + time + "\"}";
    }

    /** Opens the tab and waits until its live listener has had its first answer. */
    private RecyclerView open(MatchActivity match) throws Exception {
        commentary = tab(match, 1, CommentaryFagment.class);
        // open returns commentryList only after this state is reached, so callers can read item
        // counts at once. All three conditions are checked together in one poll.
        waitUntil(() -> commentary.databaseReference != null && !commentary.reqComplete && !commentary.resumed);
        return commentary.commentryList;
    }

    /**
     * Compares the time label and the icon's resource id for one row; resId turns the drawable
     * back into an id so the expected drawable can be named.
     */
    private void assertEntry(RecyclerView rows, int position, String time, int icon) throws Exception {
        assertEquals(time, text(row(rows, position), R.id.time));
        assertEquals(icon, resId(((ImageView) row(rows, position).findViewById(R.id.image)).getDrawable()));
    }

    @Test
    public void entriesShowNewestFirstWithTheirIconsAndLiveEntriesAreAdded() throws Exception {
        // The entries are seeded oldest first, c1 to c3; the assertions below expect the reverse
        // order, so row 0 is the 30' entry and row 2 the 10' entry.
        put(HOST, "commentary/" + DAY + "/" + KEY, "{\"c1\":" + entry("goal", "10'") + ",\"c2\":" + entry("yellowcard", "20'")
                + ",\"c3\":" + entry("none", "30'") + "}");
        RecyclerView rows = open(openMatch());
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("none at 30'", text(row(rows, 0), R.id.commentry));
        // An entry of type "none" has no icon, so its image is hidden. The first row is expected
        // to use the matches_card background and the middle row middle_background.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.image).getVisibility());
        assertEquals(R.drawable.matches_card, resId(row(rows, 0).getBackground()));
        assertEntry(rows, 1, "20'", R.drawable.yellowcard);
        assertEquals(R.drawable.middle_background, resId(row(rows, 1).getBackground()));
        assertEntry(rows, 2, "10'", R.drawable.football2);

        // A live entry goes under the "test" child of the same node, apart from the seeded keys.
        // Once it is added it is expected at position 0, ahead of all older entries.
        put(HOST, "commentary/" + DAY + "/test/" + KEY, entry("substitution", "60'"));
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        assertEntry(rows, 0, "60'", R.drawable.substitution);
    }

    @Test
    public void rebuiltViewShowsEachEntryOnceAndHearsEachLiveEntryOnce() throws Exception {
        put(HOST, "commentary/" + DAY + "/" + KEY, "{\"c1\":" + entry("goal", "10'") + ",\"c2\":" + entry("none", "30'") + "}");
        MatchActivity match = openMatch();
        open(match);
        // Keeps the first reference so the wait below can tell the rebuilt view's reference apart
        // from it.
        final DatabaseReference first = commentary.databaseReference;
        rebuildView(match.getSupportFragmentManager(), commentary);
        waitUntil(() -> commentary.databaseReference != first && !commentary.reqComplete && !commentary.resumed);
        final RecyclerView rows = commentary.commentryList;
        // Two rows, not four: building the view again must not add the seeded entries a second
        // time.
        assertEquals(2, rows.getAdapter().getItemCount());

        put(HOST, "commentary/" + DAY + "/test/" + KEY, entry("redcard", "75'"));
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        // The extra second gives any second delivery of the red card time to show up; the count
        // must still be 3.
        runFor(1000);
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void emptyCommentaryShowsNotAvailableUntilALiveEntry() throws Exception {
        // Nothing is seeded, so the commentary node is empty when the tab opens.
        RecyclerView rows = open(openMatch());
        assertEquals(View.VISIBLE, commentary.notAvailLayout.getVisibility());
        put(HOST, "commentary/" + DAY + "/test/" + KEY, entry("redcard", "75'"));
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEntry(rows, 0, "75'", R.drawable.redcard);
        assertEquals(View.GONE, commentary.notAvailLayout.getVisibility());
    }

    @Test
    public void networkErrorOffersAReload() throws Exception {
        // The tab starts in the failed state, as the toast check shows. The data is seeded only
        // afterward, so it is the reload click that loads it.
        commentary = tabOffline(1, CommentaryFagment.class);
        assertTrue(ShadowToast.showedToast("Internet Error."));
        put(HOST, "commentary/" + DAY + "/" + KEY, "{\"c1\":" + entry("goal", "10'") + "}");
        commentary.reload.performClick();
        waitUntil(() -> commentary.commentryList.getAdapter().getItemCount() == 1);
        // After a successful reload the reload control is hidden again.
        assertEquals(View.GONE, commentary.reload.getVisibility());
    }
}
