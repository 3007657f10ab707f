/*
 * Shows a home screen with three parts: an auto-advancing pager of trending stories, a three-page
 * pager of live-match pages with previous and next buttons, and a vertical feed with a banner ad
 * on top followed by news rows. onCreate starts a single Volley request for a JSON array. Its
 * callback fills the shared newsList and trendingNewsList, refreshes both adapters and, if the
 * fragment is resumed, starts a 5-second timer that moves the trending pager forward. onPause
 * stops that timer and onResume restarts it, coordinated through the hasData, resumed and expanded
 * flags. Tapping a trending page or a feed row opens an article or video screen with the item's
 * fields passed as intent extras.
 */
package com.renvato.worldfootball.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.Activities.BaseActivity;
import com.renvato.worldfootball.Activities.NewsActivity;
import com.renvato.worldfootball.Activities.VideoActivity;
import com.renvato.worldfootball.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    TextView trendingNewsHeading;
    ViewPager newsPager;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    Toolbar toolbar;
    /**
     * Both lists are fields, so they survive a rebuilt view and keep data fetched in onCreate. The
     * recycler adapter reads newsList and the trending pager reads trendingNewsList.
     */
    ArrayList<NewsModel> newsList = new ArrayList<>();
    /**
     * Holds only the entries whose keep_on_trending value is "1". Its size is the trending pager's
     * page count.
     */
    ArrayList<TrendingNewsModel> trendingNewsList = new ArrayList<>();
    NewsViewPagerAdapter newsAdapter;
    ImageView option_menu;
    CollapsingToolbarLayout collapsingToolbarLayout;
    RelativeLayout button_next, button_prev;
    ViewPager liveMatchPager;
    LiveMatchPagerAdapter liveMacthAdapter;
    ProgressBar progressBar;
    TabLayout newsTabs;
    AppBarLayout appBarLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request goes out before any view exists, but its callback runs later on the main
        // thread. By then onCreateView has normally assigned the progress bar and adapters it
        // touches.
        getNews();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Each view rebuild creates fresh adapters over the same lists, so data loaded earlier
        // shows again without a new request.
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        option_menu = view.findViewById(R.id.option_menu);
        option_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer belongs to the hosting activity's layout, so the menu button looks it
                // up there and opens it from the start edge.
                DrawerLayout drawerLayout = ((BaseActivity) getActivity()).findViewById(R.id.drawerLayout);
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        toolbar = view.findViewById(R.id.toolbar);
        trendingNewsHeading = view.findViewById(R.id.trendingNewsHeading);
        progressBar = view.findViewById(R.id.progressBar);
        // When the view is rebuilt after data has already arrived, the spinner is hidden at once,
        // because the response callback will not run again.
        if(newsList.size()>0)
      progressBar.setVisibility(View.GONE);
        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbar);
        button_next = view.findViewById(R.id.button_next);
        button_prev = view.findViewById(R.id.button_prev);
        newsPager = view.findViewById(R.id.newsPager);
        newsTabs = view.findViewById(R.id.newsTabs);
        liveMatchPager = view.findViewById(R.id.liveMatchPager);
        appBarLayout = view.findViewById(R.id.appBar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
              // The elevation is set again to 20 on every offset change. Offset 0 means fully
              // expanded, and any other offset counts as collapsed, even partly.
              ViewCompat.setElevation(appBarLayout,20);
              if(verticalOffset==0){
                  expanded = true;
              }
              else expanded = false;
            }
        });
        // The adapters need a Context for their inflaters and intents. If there is no activity,
        // neither pager gets an adapter.
        if (getActivity() != null) {
            newsAdapter = new NewsViewPagerAdapter(getActivity());
            newsPager.setAdapter(newsAdapter);
            newsTabs.setupWithViewPager(newsPager, true);

            // The pages belong to this fragment, so a rebuilt view finds them again.
            liveMacthAdapter = new LiveMatchPagerAdapter(getChildFragmentManager(), getActivity());
            liveMatchPager.setAdapter(liveMacthAdapter);
            liveMatchPager.setPageMargin(10);
            // Both callbacks read the pager's current item rather than the callback argument, so
            // the heading follows the page that is actually current, including during a drag.
            newsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                    trendingNewsHeading.setText(trendingNewsList.get(newsPager.getCurrentItem()).header);
                }

                @Override
                public void onPageSelected(int i) {
                    trendingNewsHeading.setText(trendingNewsList.get(newsPager.getCurrentItem()).header);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }


        button_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first page the button does nothing. Otherwise the pager animates one page
                // back.
                if (liveMatchPager.getCurrentItem() == 0) {

                } else
                    liveMatchPager.setCurrentItem(liveMatchPager.getCurrentItem() - 1, true);
            }
        });

        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two is the last index of the three live-match pages. At that page the button
                // does nothing, so the pager does not wrap.
                if (liveMatchPager.getCurrentItem() == liveMacthAdapter.getCount() - 1) {

                } else
                    liveMatchPager.setCurrentItem(liveMatchPager.getCurrentItem() + 1, true);
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // The feed adapter is built on each view creation and reads newsList directly, so rows
        // appear as soon as the list has items.
        adapter = new RecyclerViewAdapter(getActivity());
        recyclerView.setAdapter(adapter);


        return view;
    }

    /**
     * Sends one request and handles the result through the two listeners. Success fills the lists
     * and may start auto-advance. Failure only shows a toast.
     */
    private void getNews() {
        String url = "https://news-backend.example/fixtures/football_all_retriever.php";
        JsonArrayRequest newsRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty array changes nothing: the spinner stays, hasData stays false, and the
                // pause and resume handlers never touch the timer.
                if (response.length() > 0) {
                    progressBar.setVisibility(View.GONE);
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object;
                        try {
                            object = response.getJSONObject(i);
                            // Each item is parsed on its own, so a JSONException skips just that
                            // item. Because newsList.add runs before the trending check, an item
                            // without a keep_on_trending key still appears in the feed but not in
                            // the pager.
                            newsList.add(new NewsModel(object.getString("heading"), object.getString("content"),
                                    object.getString("subheading"), object.getString("url"), object.getString("image_url"), object.getString("news"), object.getString("youtube"), object.getString("feeds")
                            ));
                            // The value is compared as the string "1". The numeric 1 or any other
                            // text keeps the item out of the trending pager.
                            if (object.getString("keep_on_trending").equals("1")) {
                                trendingNewsList.add(new TrendingNewsModel(object.getString("heading"), object.getString("content"), object.getString("image_url"),object.getString("subheading")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Both adapters are refreshed after the loop so the new counts show up. The
                    // trending pager's count grows from zero to the trending list size.
                    adapter.notifyDataSetChanged();
                    newsAdapter.notifyDataSetChanged();

                    // Away from the screen (paused or gone), no timer starts here: the next
                    // onResume starts it, as after a pause.
                    if (!isResumed()) {
                        hasData = resumed = true;
                        return;
                    }

                    // The Handler is created here on the main thread, where the callback runs.
                    // That lets the timer's background thread post page changes back to the UI
                    // thread.
                    swipeHandler = new Handler();
                    timer = new Timer();
                    if (!trendingNewsList.isEmpty()) {
                        trendingNewsHeading.setText(trendingNewsList.get(newsPager.getCurrentItem()).header);
                    }
                    // Wraps the trending pager. With 3 pages the sequence is 0, 1, 2 with
                    // animation, then a jump back to 0 without animation.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (newsPager.getCurrentItem() == newsAdapter.getCount() - 1) {
                                newsPager.setCurrentItem(0);
                            } else {
                                newsPager.setCurrentItem(newsPager.getCurrentItem() + 1, true);
                            }
                        }
                    };
                    // The first advance comes 5000 ms after scheduling, then every 5000 ms. Each
                    // tick only posts the runnable, because ViewPager must be changed on the main
                    // thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            swipeHandler.post(runnable);
                        }
                    }, 5000, 5000);
                    // hasData tells onPause that a timer and handler now exist to be stopped.
                    hasData = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getActivity() supplies the Toast context here; after the fragment has been left
                // it is null and nothing is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Internet Error", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The queue stops with the fragment.
        queue = Volley.newRequestQueue(getActivity());
        queue.add(newsRequest);
    }

    RequestQueue queue;
    Timer timer;
    Handler swipeHandler;
    Runnable runnable;

    @Override
    public void onResume() {
        super.onResume();
        // If the app bar was left partly or fully collapsed, it is collapsed again instead of
        // reopening expanded.
        if(!expanded){
            appBarLayout.setExpanded(false);
        }
        // The first onResume is skipped because the response callback starts the timer; only a
        // resume after a pause (resumed set in onPause) restarts it, or one after a response that
        // arrived while the fragment was away (resumed set there).
        if (hasData && resumed) {
            // Builds a new Timer each time because a cancelled Timer cannot schedule tasks again.
            // The handler and runnable are rebuilt along with it.
            swipeHandler = new Handler();
            timer = new Timer();
            if (!trendingNewsList.isEmpty()) {
                trendingNewsHeading.setText(trendingNewsList.get(newsPager.getCurrentItem()).header);
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (newsPager.getCurrentItem() == newsAdapter.getCount() - 1) {
                        newsPager.setCurrentItem(0);
                    } else {
                        newsPager.setCurrentItem(newsPager.getCurrentItem() + 1, true);
                    }
                }
            };
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    swipeHandler.post(runnable);
                }
            }, 5000, 5000);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasData) {
            // Order matters here. removeCallbacks drops a page change already posted, cancel stops
            // future ticks, and purge clears the cancelled tasks from the timer's queue.
            swipeHandler.removeCallbacks(runnable);
            timer.cancel();
            timer.purge();
        }
        // Set on every pause, so the next onResume restarts the timer once data is present.
        resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is assigned in getNews, which onCreate always calls, so it exists here. Stopping
        // it means no further requests are sent from it.
        queue.stop();
    }

    /**
     * hasData means the trending data has arrived. resumed means the next onResume must start the
     * timer. expanded records whether the app bar was last fully open.
     */
    boolean hasData = false;
    boolean resumed = false;
    boolean expanded = true;

    /**
     * Supplies a fixed set of three pages, each a new LiveMatchFragment. Because it is a state
     * adapter, the saved state of each page is kept even after its fragment is destroyed.
     */
    private class LiveMatchPagerAdapter extends FragmentStatePagerAdapter {
        public LiveMatchPagerAdapter(FragmentManager fm, FragmentActivity activity) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return new LiveMatchFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }


    /**
     * Pages are plain inflated views rather than fragments. The view itself serves as the page
     * key, so isViewFromObject is an identity check.
     */
    public class NewsViewPagerAdapter extends PagerAdapter{
        Context c;
        LayoutInflater inflater;
        public NewsViewPagerAdapter(Context context){
            c=context;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero until the response arrives. The notifyDataSetChanged call in getNews makes the
            // pager read the new size.
            return trendingNewsList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return o == view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {

            View view = inflater.inflate(R.layout.news_fragment, container,false);
           SimpleDraweeView img = view.findViewById(R.id.newsImage);
           // SimpleDraweeView loads the image from the URL string, so the page shows without
           // waiting for the picture.
           img.setImageURI(trendingNewsList.get(position).image_url);
           view.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // position is final and captured, so a tap reads the list entry the page was
                   // built for and passes its four fields to the article screen.
                   startActivity(new Intent(getActivity(), NewsActivity.class)
                   .putExtra("image_url",trendingNewsList.get(position).image_url)
                   .putExtra("header",trendingNewsList.get(position).header)
                   .putExtra("subheading",trendingNewsList.get(position).subheading)
                   .putExtra("content",trendingNewsList.get(position).content)
                   );
               }
           });
          // instantiateItem must add the view to the container itself. destroyItem removes the
          // same view object later.
          container.addView(view);
            return view;
        }
    }

    /**
     * Holds the four fields the trending page and the article screen need, copied from the same
     * JSON keys as the feed entry.
     */
    private class TrendingNewsModel {
        String header;
        String content;
        String image_url;
        String subheading;

        public TrendingNewsModel(String heading, String news, String imgurl,String subhead) {
            header = heading;
            content = news;
            image_url = imgurl;
            subheading=subhead;
        }
    }

    /**
     * The JSON keys map onto fields as follows: youtube goes to video and feeds goes to image. A
     * video value of "1" is what makes a feed row a video row.
     */
    private class NewsModel {
        String header;
        String content;
        String subHeading;
        String url;
        String image_url;
        String news;
        String video;
        String image;


        public NewsModel(String heading, String content, String subheading, String url,String imgae_url,String news,String youtube,String feed) {
            header = heading;
            this.content = content;
            subHeading = subheading;
            this.url = url;
            this.image_url = imgae_url;
            this.news = news;
            this.video = youtube;
            this.image = feed;
        }
    }

    /**
     * The feed's row 0 is the banner, and each later row i shows newsList entry i - 1. With 4 news
     * items, for example, getItemCount is 5 and row 3 binds entry 2.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater;
        /**
         * These constants double as view types and switch labels, so each must stay distinct. The
         * ad type is 4, not 3.
         */
        final int headingType = 0, newsType = 1, imageType = 2,adType=4;

        public RecyclerViewAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            View view;
            // Each view type maps to its own layout and holder class. An unmatched type falls
            // through with holder still null.
            switch (viewType) {

                case headingType:
                    view = inflater.inflate(R.layout.heading_layout, parent, false);
                    holder = new HeadingHolder(view);
                    break;
                case newsType:
                    view = inflater.inflate(R.layout.home_news_layout, parent, false);
                    holder = new NewsHolder(view);
                    break;
                case imageType:
                    view = inflater.inflate(R.layout.home_image_layout, parent, false);
                    holder = new ImageHolder(view);
                    break;
                case adType:
                    view = inflater.inflate(R.layout.banner_layout,parent,false);
                    holder = new AdHolder(view);
                    break;
            }
            return holder;
        }



        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Switches on the holder's own view type, so every cast below matches the holder that
            // onCreateViewHolder built for that type.
            switch (holder.getItemViewType()) {
                case headingType:
                    HeadingHolder vholder = (HeadingHolder) holder;
                    vholder.heading.setText("News Feeds");
                    break;
                case newsType:
                    NewsHolder newsHolder = (NewsHolder) holder;
                    // Holders are recycled between video and article rows, so each branch sets the
                    // play icon, content and read-more visibility and replaces the click listener.
                    if(newsList.get(position-1).video.equals("1")){
                        newsHolder.playImg.setVisibility(View.VISIBLE);
                        newsHolder.readMore.setVisibility(View.GONE);
                        newsHolder.content.setVisibility(View.GONE);
                        newsHolder.subHeading.setText(newsList.get(position-1).subHeading);
                        newsHolder.newsImage.setImageURI(newsList.get(position-1).image_url);
                        newsHolder.heading.setText(newsList.get(position-1).header);
                       // Video rows pass the item's url as video_url and open the video screen
                       // instead of the article screen.
                       newsHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                           startActivity(new Intent(getActivity(), VideoActivity.class)
                           .putExtra("image_url",newsList.get(position-1).image_url)
                           .putExtra("header",newsList.get(position-1).header)
                           .putExtra("subheading",newsList.get(position-1).subHeading)
                           .putExtra("video_url",newsList.get(position-1).url)
                           );
                          }
                      });
                    }
                    else {
                        // Article rows turn back on everything a recycled video row may have
                        // hidden, and send the full content text to the article screen.
                        newsHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), NewsActivity.class)
                                        .putExtra("image_url", newsList.get(position - 1).image_url)
                                        .putExtra("header", newsList.get(position - 1).header)
                                        .putExtra("subheading", newsList.get(position - 1).subHeading)
                                        .putExtra("content", newsList.get(position - 1).content)
                                );
                            }
                        });
                        newsHolder.playImg.setVisibility(View.GONE);
                        newsHolder.subHeading.setVisibility(View.VISIBLE);
                        newsHolder.readMore.setVisibility(View.VISIBLE);
                        newsHolder.content.setVisibility(View.VISIBLE);
                        newsHolder.newsImage.setImageURI(newsList.get(position - 1).image_url);
                        newsHolder.heading.setText(newsList.get(position - 1).header);
                        newsHolder.subHeading.setText(newsList.get(position - 1).subHeading);
                        newsHolder.content.setText(newsList.get(position - 1).content);
                    }
                    break;
                case adType:
                    AdHolder adHolder = (AdHolder) holder;
                    // A new AdRequest is built and loaded every time the banner row is bound,
                    // including when it scrolls back into view.
                    AdRequest request = new AdRequest.Builder().build();
                    adHolder.banner.loadAd(request);
                    break;

            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is for the banner row, so an empty list still shows the ad.
            return 1 + newsList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 is the banner ad; news items follow, shifted by one
            if(position ==0){
                return adType;
            }
            else  return newsType;
        }

        /**
         * Caches the row's views once, so binding does no lookups. The play icon is shown only for
         * video rows.
         */
        private class NewsHolder extends RecyclerView.ViewHolder {
            RelativeLayout mainLayout;
            TextView subHeading;
            TextView heading;
            SimpleDraweeView newsImage;
            TextView content;
            TextView readMore;
            ImageView playImg;
          public NewsHolder(View view) {
                super(view);
                mainLayout = view.findViewById(R.id.mainLayout);
                subHeading = view.findViewById(R.id.subheading);
                heading = view.findViewById(R.id.heading);
                newsImage = view.findViewById(R.id.newsImage);
                content = view.findViewById(R.id.content);
                readMore = view.findViewById(R.id.readMore);
                playImg = view.findViewById(R.id.playImg);
            }
        }

        private class ImageHolder extends RecyclerView.ViewHolder {

            public ImageHolder(View view) {
                super(view);
            }
        }

        /**
         * Holds the AdView from the banner layout, which is loaded each time the row is bound.
         */
        private class AdHolder extends RecyclerView.ViewHolder{
           AdView banner;
           public AdHolder(View view){
               super(view);
               banner = view.findViewById(R.id.banner);
           }
        }

        /**
         * Holds the title TextView that binding sets to the fixed text "News Feeds".
         */
        private class HeadingHolder extends RecyclerView.ViewHolder {
            TextView heading;

            public HeadingHolder(View view) {
                super(view);

                heading = view.findViewById(R.id.heading);
            }
        }

    }
}
