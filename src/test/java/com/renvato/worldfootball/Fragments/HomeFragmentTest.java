/*
 * Checks the home tab of the main screen. It covers the news feed fetched from the news backend,
 * with a banner ad in row 0 followed by article and video rows, and a trending pager built from
 * items flagged keep_on_trending that advances on its own and wraps. It also covers the live-match
 * pager's prev and next buttons, and clicks that open articles and videos. Other tests cover a
 * news request that fails, that ends after the screen closed, or that arrives while another tab is
 * shown. openHome seeds three items and fills base and feed, which the row helper and later
 * assertions read.
 */
package com.renvato.worldfootball.Fragments;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.renvato.worldfootball.Activities.BaseActivity;
import com.renvato.worldfootball.Activities.NewsActivity;
import com.renvato.worldfootball.AppTestCase;
import com.renvato.worldfootball.R;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestCase {

    /**
     * Builds one news item. youtube "1" makes it a video row and keep_on_trending "1" puts it in
     * the trending pager. The .mp4 url and .png image_url are named after the heading, so "Derby"
     * gives Derby.mp4 and Derby.png.
     */
    private static String item(String heading, String youtube, String trending) {
        return "{\"heading\":\"" + heading + "\",\"subheading\":\"" + heading + " sub\",\"content\":\"" + heading + " text\","
                + "\"url\":\"https://news-backend.example/" + heading + ".mp4\",\"image_url\":\"https://news-backend.example/" + heading + ".png\","
                + "\"news\":\"1\",\"youtube\":\"" + youtube + "\",\"feeds\":\"0\",\"keep_on_trending\":\"" + trending + "\"}";
    }

    private BaseActivity base;
    private RecyclerView feed;

    /**
     * Derby and Draw are trending and Volley is the only video. So the trending pager has 2 pages
     * and the feed has 3 items plus the banner.
     */
    private static final String NEWS = "[" + item("Derby", "0", "1") + "," + item("Volley", "1", "0") + "," + item("Draw", "0", "1") + "]";

    private void openHome() throws Exception {
        put("news-backend.example", "fixtures/football_all_retriever.php", NEWS);
        base = launch(BaseActivity.class, new Intent());
        feed = base.findViewById(R.id.recyclerView);
        // Four children are the banner plus the three items.
        waitUntil(() -> feed.getChildCount() == 4);
    }

    private View row(int position) throws Exception {
        return row(feed, position);
    }

    @Test
    public void feedShowsABannerThenArticleAndVideoRowsAndTheTrendingPager() throws Exception {
        openHome();
        // Row 0 is the ad banner, so item n of NEWS sits at row n+1.
        assertTrue(row(0) instanceof AdView);
        assertEquals("Derby", text(row(1), R.id.heading));
        assertEquals("Derby sub", text(row(1), R.id.subheading));
        assertEquals("Derby text", text(row(1), R.id.content));
        // Article rows hide the play icon and show readMore; the video row below shows the
        // reverse.
        assertEquals(View.GONE, row(1).findViewById(R.id.playImg).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.readMore).getVisibility());
        assertEquals("Volley", text(row(2), R.id.heading));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.playImg).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.readMore).getVisibility());
        assertEquals(View.GONE, base.findViewById(R.id.progressBar).getVisibility());

        ViewPager trending = base.findViewById(R.id.newsPager);
        assertEquals(2, trending.getAdapter().getCount());
        // The heading in the app bar follows the current trending page, which starts on Derby.
        assertEquals("Derby", text(base.findViewById(R.id.appBar), R.id.trendingNewsHeading));

        // A row that showed an article, bound again to the video, shows none of the article's text.
        View article = row(1);
        // bindViewHolder is called directly to force the reuse without any scrolling.
        feed.getAdapter().bindViewHolder(feed.getChildViewHolder(article), 2);
        assertEquals("Volley", text(article, R.id.heading));
        assertEquals(View.GONE, article.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void trendingPagerAdvancesEveryFiveSecondsAndWrapsAround() throws Exception {
        openHome();
        ViewPager trending = base.findViewById(R.id.newsPager);
        // With two trending pages the pager goes 0, 1, 0. The second wait passes only if the pager
        // wraps back to the start instead of stopping at the end.
        waitUntil(() -> trending.getCurrentItem() == 1);
        assertEquals("Draw", text(base.findViewById(R.id.appBar), R.id.trendingNewsHeading));
        waitUntil(() -> trending.getCurrentItem() == 0);
        assertEquals("Derby", text(base.findViewById(R.id.appBar), R.id.trendingNewsHeading));
    }

    @Test
    public void unreachableNewsShowsInternetErrorAndTheMenuIconOpensTheDrawer() throws Exception {
        // The backend is stopped before launch so the news request fails. Here the toast text has
        // no trailing period, unlike the match tabs' "Internet Error.".
        backend.stop();
        base = launch(BaseActivity.class, new Intent());
        waitUntil(() -> "Internet Error".equals(ShadowToast.getTextOfLatestToast()));
        base.findViewById(R.id.option_menu).performClick();
        DrawerLayout drawer = base.findViewById(R.id.drawerLayout);
        waitUntil(() -> drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void newsFailingAfterTheMainScreenClosedIsDropped() throws Exception {
        // The news request stays pending on the held socket while the activity is closed.
        // Releasing it lets the request end only after the screen is gone. The test has no
        // assertion and passes when that late result raises nothing.
        ServerSocket held = hold();
        close(launch(BaseActivity.class, new Intent()));
        release(held);
    }

    @Test
    public void newsArrivingWhileHomeIsAwayLeavesNoTimerRunningOnceHomeIsLeftAgain() throws Exception {
        ServerSocket held = hold();
        // Counts the running Timer- threads first, so the last wait can check that none are left
        // over.
        int timers = threads("Timer-");
        base = launch(BaseActivity.class, new Intent());
        feed = base.findViewById(R.id.recyclerView);
        TabLayout tabs = base.findViewById(R.id.navTabs);
        // Switches to the second tab before the reply, so the news lands while home is not shown.
        tabs.getTabAt(1).select();
        base.getSupportFragmentManager().executePendingTransactions();
        answer(held, NEWS);
        // The feed's adapter still takes all 4 rows even though home is away.
        waitUntil(() -> feed.getAdapter().getItemCount() == 4);
        release(held);
        tabs.getTabAt(0).select();
        waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.mainFrame).isResumed()
                && base.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof HomeFragment);
        tabs.getTabAt(1).select();
        // After home is shown and left again, the thread count must fall back to the starting
        // count or below.
        waitUntil(() -> threads("Timer-") <= timers);
    }

    @Test
    public void livePagerHoldsThreePagesAndPrevNextStopAtTheEnds() throws Exception {
        base = launch(BaseActivity.class, new Intent());
        ViewPager live = base.findViewById(R.id.liveMatchPager);
        View prev = base.findViewById(R.id.button_prev);
        View next = base.findViewById(R.id.button_next);
        // Three pages: prev on page 0 and next on page 2 leave the current page where it is.
        assertEquals(3, live.getAdapter().getCount());
        prev.performClick();
        assertEquals(0, live.getCurrentItem());
        next.performClick();
        next.performClick();
        assertEquals(2, live.getCurrentItem());
        next.performClick();
        assertEquals(2, live.getCurrentItem());
        prev.performClick();
        assertEquals(1, live.getCurrentItem());

        // Home's view is built again on return from Matches; its pager shows its pages again.
        TabLayout tabs = base.findViewById(R.id.navTabs);
        tabs.getTabAt(1).select();
        // Gives the Matches tab time to take over before switching back to home.
        runFor(100);
        tabs.getTabAt(0).select();
        // Waits for a different pager instance, which shows that home's view was built again.
        waitUntil(() -> base.findViewById(R.id.liveMatchPager) != null && base.findViewById(R.id.liveMatchPager) != live);
        ViewPager rebuilt = base.findViewById(R.id.liveMatchPager);
        waitUntil(() -> rebuilt.getChildCount() > 0);
    }

    @Test
    public void articleRowAndTrendingPageOpenTheArticle() throws Exception {
        openHome();
        row(1).performClick();
        assertArticleOpens(base, "Derby", "Derby sub", "Derby text", "https://news-backend.example/Derby.png");

        ViewPager trending = base.findViewById(R.id.newsPager);
        // The order of the pager's children is not fixed, so each started intent is stored under
        // its header extra and checked by name.
        waitUntil(() -> trending.getChildCount() == 2);
        Map<String, Intent> pages = new HashMap<>();
        for (int i = 0; i < trending.getChildCount(); i++) {
            trending.getChildAt(i).performClick();
            // Each click starts NewsActivity, and getNextStartedActivity returns the intent of
            // that start.
            Intent page = shadowOf(base).getNextStartedActivity();
            assertEquals(NewsActivity.class.getName(), page.getComponent().getClassName());
            pages.put(page.getStringExtra("header"), page);
        }
        // The trending page passes header, subheading, content and image_url as extras, the same
        // data the article row carries.
        assertEquals("Draw text", pages.get("Draw").getStringExtra("content"));
        assertEquals("Draw sub", pages.get("Draw").getStringExtra("subheading"));
        assertEquals("https://news-backend.example/Draw.png", pages.get("Draw").getStringExtra("image_url"));
        assertEquals("Derby text", pages.get("Derby").getStringExtra("content"));
    }

    @Test
    public void videoRowOpensTheVideoWhichPlaysItsUrl() throws Exception {
        openHome();
        row(2).performClick();
        assertVideoOpens(base, "Volley", "Volley sub", "https://news-backend.example/Volley.mp4");
    }
}
