/*
 * Drives the main screen's bottom tabs, back button and drawer under Robolectric on the
 * AppTestCase harness. The first test walks one path in order: home, then matches, then the third
 * tab, which opens the drawer without moving the selection. Three back presses then close the
 * drawer, return home and finish the activity. assertTab checks each tab's custom view for the
 * colour and icon of its selected or unselected state. The second test reads the intents that the
 * drawer's share, rate and update items start.
 */
package com.renvato.worldfootball.Activities;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvato.worldfootball.AppTestCase;
import com.renvato.worldfootball.Fragments.HomeFragment;
import com.renvato.worldfootball.Fragments.MatchesFragment;
import com.renvato.worldfootball.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseActivityTest extends AppTestCase {

    private static final String STORE = "https://play.google.com/store/apps/details?id=com.renvato.worldfootball";

    /**
     * The colour and icon live in the tab's custom view, not in the tab itself. resId compares the
     * icon by the resource it was loaded from, not by its pixels.
     */
    private void assertTab(BaseActivity base, int position, int colour, int icon) {
        View tab = ((TabLayout) base.findViewById(R.id.navTabs)).getTabAt(position).getCustomView();
        assertEquals(base.getResources().getColor(colour), ((TextView) tab.findViewById(R.id.tab_text)).getCurrentTextColor());
        assertEquals(icon, resId(((ImageView) tab.findViewById(R.id.tab_img)).getDrawable()));
    }

    @Test
    public void tabsSwapTheContentAndBackClosesTheDrawerThenReturnsHomeThenExits() throws Exception {
        final BaseActivity base = launch(BaseActivity.class, new Intent());
        final TabLayout tabs = base.findViewById(R.id.navTabs);
        final DrawerLayout drawer = base.findViewById(R.id.drawerLayout);
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof HomeFragment);
        assertTab(base, 0, R.color.primaryLight, R.drawable.ic_home_selected);
        assertTab(base, 1, R.color.secondaryLight, R.drawable.ic_matches);

        tabs.getTabAt(1).select();
        waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof MatchesFragment);
        assertTab(base, 0, R.color.secondaryLight, R.drawable.ic_home);
        assertTab(base, 1, R.color.primaryLight, R.drawable.ic_matches_selected);

        // Tab 2 opens the drawer instead of swapping the content, so the selected position must
        // stay at 1.
        tabs.getTabAt(2).select();
        waitUntil(() -> drawer.isDrawerOpen(Gravity.START));
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTab(base, 2, R.color.secondaryLight, R.drawable.ic_more);

        // Each back press is waited on before the next one. The first press only closes the
        // drawer, and the second only brings back HomeFragment.
        base.onBackPressed();
        waitUntil(() -> !drawer.isDrawerOpen(Gravity.START));
        base.onBackPressed();
        waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof HomeFragment);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(base.isFinishing());
        // With home showing and the drawer closed, back finishes the activity.
        base.onBackPressed();
        assertTrue(base.isFinishing());
    }

    @Test
    public void drawerSharesTheAppAndOpensTheStorePage() {
        BaseActivity base = launch(BaseActivity.class, new Intent());
        NavigationView navigation = base.findViewById(R.id.navigationView);

        navigation.getMenu().performIdentifierAction(R.id.share, 0);
        // getNextStartedActivity hands out started intents in order, so each call reads the intent
        // that the item just fired.
        Intent share = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

        // Rate and update both open the same store page.
        for (int item : new int[]{R.id.rate, R.id.update}) {
            navigation.getMenu().performIdentifierAction(item, 0);
            Intent store = shadowOf(base).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(STORE, store.getDataString());
        }
    }
}
