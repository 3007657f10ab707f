/*
 * Runs a three-tab TabLayout: the first two tabs swap a home or matches fragment into mainFrame,
 * and the third tab opens the navigation drawer and then jumps back to the tab selected before it.
 * Tab styling is done by hand in the selection callbacks, which swap the text colour and icon
 * inside each tab's custom view. The field lastTabIndex connects the callbacks: onTabUnselected
 * writes it, and the third tab's case reads it. The drawer menu starts share and store intents.
 * Back closes the drawer first, then returns to home, then finishes.
 */
package com.renvato.worldfootball.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvato.worldfootball.Fragments.HomeFragment;
import com.renvato.worldfootball.Fragments.MatchesFragment;
import com.renvato.worldfootball.R;

public class BaseActivity extends AppCompatActivity {

    TabLayout navigationTabs;
    /**
     * Each fragment is created once in onCreate, and every later replace transaction reuses the
     * same instance.
     */
    HomeFragment homeFragment;
    MatchesFragment matchesFragment;
    FrameLayout mainFrame;
    /**
     * lastTabIndex is the index of the tab that last lost selection. TabLayout runs
     * onTabUnselected for the old tab before onTabSelected for the new one, so by the time the
     * third tab's case runs it already names the tab to go back to.
     */
    int position, lastTabIndex;
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mainFrame = (FrameLayout) findViewById(R.id.mainFrame);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        position = 0;
        homeFragment = new HomeFragment();
        matchesFragment = new MatchesFragment();
        navigationTabs = (TabLayout) findViewById(R.id.navTabs);

        // Adding the first tab to an empty TabLayout selects it, but the listener is attached
        // further down, so no callback fires. That is why the next lines style tab 0 and show the
        // home fragment by hand.
        setupTabs();
        TabLayout.Tab tab = navigationTabs.getTabAt(0);
        // getCustomView is the nav_home layout set in setupTabs; every tab_text and tab_img lookup
        // in this class depends on those ids.
        TextView tabText = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
        tabText.setTextColor(getResources().getColor(R.color.primaryLight));
        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.tab_img);
        imageView.setImageResource(R.drawable.ic_home_selected);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Every tab switch adds a back-stack entry like this one, but onBackPressed here never
        // calls super, so the back key never pops them.
        fragmentTransaction.replace(R.id.mainFrame, homeFragment, "homeFragment").addToBackStack("homeFragment").commit();

        navigationTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Positions 0 and 1 give the tab primaryLight text and its selected icon, then
                // replace mainFrame's content. Position 2 has no page of its own.
                switch (tab.getPosition()) {
                    case 0:
                        TextView tabText = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                        tabText.setTextColor(getResources().getColor(R.color.primaryLight));
                        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.tab_img);
                        imageView.setImageResource(R.drawable.ic_home_selected);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.mainFrame, homeFragment, "homeFragment").addToBackStack("homeFragment").commit();
                        break;
                    case 1:
                        TextView tabText2 = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                        tabText2.setTextColor(getResources().getColor(R.color.primaryLight));
                        ImageView imageView2 = (ImageView) tab.getCustomView().findViewById(R.id.tab_img);
                        imageView2.setImageResource(R.drawable.ic_matches_selected);
                        FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction2.replace(R.id.mainFrame, matchesFragment, "matchesFragment").addToBackStack("matchesFragment").commit();
                        break;
                    case 2:
                        TextView tabText3 = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                        tabText3.setTextColor(getResources().getColor(R.color.primaryLight));
                        ImageView imageView3 = (ImageView) tab.getCustomView().findViewById(R.id.tab_img);
                        imageView3.setImageResource(R.drawable.ic_more_selected);
                        drawerLayout.openDrawer(Gravity.START);
                        // "More" only opens the drawer; go back to the previously selected tab
                        TabLayout.Tab tab2 = navigationTabs.getTabAt(lastTabIndex);
                        // Trace starting from Home: tapping More runs onTabUnselected(0), which
                        // sets lastTabIndex to 0, and then this case. select() on tab 0 then runs
                        // onTabUnselected(2), which restores the More icon and sets lastTabIndex
                        // to 2. It then runs onTabSelected(0), which replaces mainFrame with the
                        // home fragment again.
                        tab2.select();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Mirrors onTabSelected: the tab gets secondaryLight text and its plain icon back,
                // and its index is stored in lastTabIndex.
                switch (tab.getPosition()) {
                    case 0:
                        TextView tabText = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                        tabText.setTextColor(getResources().getColor(R.color.secondaryLight));
                        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.tab_img);
                        imageView.setImageResource(R.drawable.ic_home);
                        lastTabIndex = 0;
                        break;
                    case 1:
                        TextView tabText2 = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                        tabText2.setTextColor(getResources().getColor(R.color.secondaryLight));
                        ImageView imageView2 = (ImageView) tab.getCustomView().findViewById(R.id.tab_img);
                        imageView2.setImageResource(R.drawable.ic_matches);
                        lastTabIndex = 1;
                        break;
                    case 2:
                        TextView tabText3 = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                        tabText3.setTextColor(getResources().getColor(R.color.secondaryLight));
                        ImageView imageView3 = (ImageView) tab.getCustomView().findViewById(R.id.tab_img);
                        imageView3.setImageResource(R.drawable.ic_more);
                        lastTabIndex = 2;
                        break;
                    default:
                        break;
                }

            }

            // Tapping the current tab again does nothing, so no fragment is reloaded.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Each handled item closes the drawer after starting its intent; any other id
                // falls through and leaves the drawer open.
                switch (item.getItemId()) {
                    case R.id.share:
                        Intent intent = new Intent();
                        // ACTION_SEND with type text/plain lets the user pick any installed app
                        // that accepts shared text.
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, "Download this awesome app *World Football*\n" +
                                "Complete coverage of all football matches\n" +
                                "Accurate Live and Pre match Odds.\n" +
                                "Get interesting News, Videos and Trending Memes of Football.\n" +
                                "Link :\n" +
                                "https://play.google.com/store/apps/details?id=com.renvato.worldfootball");
                        intent.setType("text/plain");
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.START);

                        break;

                    case R.id.rate:
                        // Rate and update build the same ACTION_VIEW intent for the app's store
                        // page, so the two items behave the same.
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renvato.worldfootball"));
                        startActivity(rateIntent);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                    case R.id.update:
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renvato.worldfootball"));
                        startActivity(updateIntent);
                        drawerLayout.closeDrawer(Gravity.START);
                        break;

                }

                // Returning true for every item, handled or not, tells NavigationView to show that
                // item as selected.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds tabs 0, 1 and 2 in order, each from the nav_home layout, and fetches each back by
     * index to set its label and unselected icon. These indices must match the switch cases in the
     * tab listener and in onBackPressed.
     */
    private void setupTabs() {
        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                    navigationTabs.addTab(navigationTabs.newTab().setCustomView(R.layout.nav_home));
                    TabLayout.Tab tab0 = navigationTabs.getTabAt(0);
                    TextView tabtext0 = (TextView) tab0.getCustomView().findViewById(R.id.tab_text);
                    tabtext0.setText("Home");
                    ImageView imageView0 = (ImageView) tab0.getCustomView().findViewById(R.id.tab_img);
                    imageView0.setImageResource(R.drawable.ic_home);
                    break;
                case 1:
                    navigationTabs.addTab(navigationTabs.newTab().setCustomView(R.layout.nav_home));
                    TabLayout.Tab tab1 = navigationTabs.getTabAt(1);
                    TextView tabtext1 = (TextView) tab1.getCustomView().findViewById(R.id.tab_text);
                    tabtext1.setText("Matches");
                    ImageView imageView1 = (ImageView) tab1.getCustomView().findViewById(R.id.tab_img);
                    imageView1.setImageResource(R.drawable.ic_matches);
                    break;
                case 2:
                    navigationTabs.addTab(navigationTabs.newTab().setCustomView(R.layout.nav_home));
                    TabLayout.Tab tab2 = navigationTabs.getTabAt(2);
                    TextView tabtext2 = (TextView) tab2.getCustomView().findViewById(R.id.tab_text);
                    tabtext2.setText("More");
                    ImageView imageView2 = (ImageView) tab2.getCustomView().findViewById(R.id.tab_img);
                    imageView2.setImageResource(R.drawable.ic_more);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBackPressed() {
        // Back works in three steps: an open drawer is closed; otherwise any tab other than home
        // goes back to home; on home the activity finishes without popping the fragment back
        // stack.
        int position = navigationTabs.getSelectedTabPosition();
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (position != 0) {
            TabLayout.Tab tab0 = navigationTabs.getTabAt(0);
            if (tab0 != null) {
                TextView tabText = (TextView) tab0.getCustomView().findViewById(R.id.tab_text);
                tabText.setTextColor(getResources().getColor(R.color.primaryLight));
                ImageView imageView = (ImageView) tab0.getCustomView().findViewById(R.id.tab_img);
                imageView.setImageResource(R.drawable.ic_home_selected);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // This replace has no tag. tab0.select() below then fires onTabSelected(0), which
                // replaces mainFrame with homeFragment once more.
                fragmentTransaction.replace(R.id.mainFrame, homeFragment).addToBackStack(null).commit();
                tab0.select();
            }
        } else {
            finish();
        }
    }

}
