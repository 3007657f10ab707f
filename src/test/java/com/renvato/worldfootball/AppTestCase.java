package com.renvato.worldfootball;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renvato.worldfootball.Activities.BaseActivity;
import com.renvato.worldfootball.Activities.MatchActivity;
import com.renvato.worldfootball.Activities.NewsActivity;
import com.renvato.worldfootball.Activities.VideoActivity;
import com.renvato.worldfootball.Fragments.MatchesFragment;

import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import backend.LocalBackend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh local backend holding only the data the test writes, on a device
 * that has a native library folder (SoLoader, which Fresco starts, needs one).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected LocalBackend backend;
    private final TimeZone zone = TimeZone.getDefault();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Runs in UTC unless a test sets another zone. */
    @Before
    public void startBackend() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                Files.createTempDirectory("lib").toString();
        backend = LocalBackend.start(dataDir());
    }

    /** The folder of the backend's starting trees; none by default. */
    protected File dataDir() {
        return null;
    }

    @After
    public void stopApp() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        backend.stop();
        TimeZone.setDefault(zone);
    }

    /** Writes a JSON node to the backend of host. */
    protected void put(String host, String path, String json) throws JSONException {
        backend.put(host, path, new JSONTokener(json).nextValue());
    }

    /** Starts an activity the way Android does, with Fresco as SplashActivity leaves it. */
    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Closes activity as Android does when the user leaves it: pause, stop, destroy. */
    protected void close(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Stops the backend and holds its port without answering, so that the app's requests wait
     * until answer() serves one or release() fails the rest, as a lost connection does.
     */
    protected ServerSocket hold() throws IOException {
        int port = Integer.getInteger(LocalBackend.PORT_PROPERTY);
        backend.stop();
        ServerSocket held = new ServerSocket();
        held.setReuseAddress(true);
        held.bind(new InetSocketAddress("127.0.0.1", port));
        return held;
    }

    /** Answers the oldest request waiting on the held port with json. */
    protected static void answer(ServerSocket held, String json) throws IOException {
        try (Socket request = held.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
            while (!in.readLine().isEmpty()) {
                // the request's headers
            }
            byte[] body = json.getBytes("UTF-8");
            OutputStream out = request.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(body);
        }
    }

    /** Fails the requests still waiting on the held port, runs the main thread a second, then starts an empty backend. */
    protected void release(ServerSocket held) throws Exception {
        held.close();
        runFor(1000);
        backend = LocalBackend.start(null);
    }

    /** Destroys fragment's view and builds it again, as a return from the back stack does. */
    protected static void rebuildView(FragmentManager manager, Fragment fragment) {
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
    }

    /** Opens the article screen that from started last and checks that it shows the item. */
    protected void assertArticleOpens(Activity from, String heading, String subheading, String content, String imageUrl) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        View article = launch(NewsActivity.class, intent).getWindow().getDecorView();
        assertTrue(((SimpleDraweeView) article.findViewById(R.id.newsImage)).getController().toString().contains(imageUrl));
        assertEquals(heading, text(article, R.id.heading));
        assertEquals(subheading, text(article, R.id.subheading));
        assertEquals(content, text(article, R.id.content));
    }

    /** Opens the video screen that from started last, checks that it shows the item and that a tap plays videoUrl. */
    protected void assertVideoOpens(Activity from, String heading, String subheading, String videoUrl) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity video = launch(VideoActivity.class, intent);
        assertEquals(heading, text(video.getWindow().getDecorView(), R.id.heading));
        assertEquals(subheading, text(video.getWindow().getDecorView(), R.id.subheading));
        video.findViewById(R.id.newsImage).performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(videoUrl, play.getDataString());
    }

    /** The resource a drawable was loaded from. */
    protected static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main thread, clock included, and draws each open screen as a display would, until
     * condition holds; fails after ten seconds.
     */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            for (ActivityController<?> controller : controllers) {
                View screen = controller.get().getWindow().getDecorView();
                if (!controller.get().isDestroyed() && screen.getWidth() > 0) {
                    screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
        }
    }

    /** Runs the main thread, as waitUntil does, for millis of real time. */
    protected void runFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Live threads whose class or name starts with prefix. */
    protected static int threads(String prefix) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && (thread.getClass().getName().startsWith(prefix) || thread.getName().startsWith(prefix))) {
                count++;
            }
        }
        return count;
    }

    /** A fixtures2 record of a match between team1 and team2 (short names: their first three letters). */
    protected static String fixture(String team1, String team2, String date, String time, String league, String status, String scores) {
        return "{\"team1_full\":\"" + team1 + "\",\"team2_full\":\"" + team2 + "\",\"team1_short\":\"" + team1.substring(0, 3)
                + "\",\"team2_short\":\"" + team2.substring(0, 3) + "\",\"team1_flag\":\"https://fixtures-db.example/" + team1
                + ".png\",\"team2_flag\":\"https://fixtures-db.example/" + team2 + ".png\",\"match_status\":\"" + status
                + "\",\"match_time\":\"" + time + "\",\"match_date\":\"" + date + "\",\"country_name\":\"England\",\"league_name\":\""
                + league + "\",\"match_id\":\"" + team1 + "\",\"match_live\":\"0\"," + scores + "}";
    }

    /** Opens the main screen's Matches tab, waits for its first load and picks day (yyyy-MM-dd) in its calendar. */
    protected MatchesFragment openMatches(String day) throws Exception {
        final BaseActivity base = launch(BaseActivity.class, new Intent());
        ((TabLayout) base.findViewById(R.id.navTabs)).getTabAt(1).select();
        waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.mainFrame) instanceof MatchesFragment);
        final MatchesFragment matches = (MatchesFragment) base.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
        waitUntil(() -> view(matches, R.id.progressBar).getVisibility() == View.GONE);
        pick(matches, day);
        return matches;
    }

    /** Picks day (yyyy-MM-dd) in the Matches tab's calendar. */
    protected static void pick(MatchesFragment matches, String day) {
        view(matches, R.id.dateLayout).performClick();
        CalendarView calendar = view(matches, R.id.calendar);
        CalendarView.OnDateChangeListener picker = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        String[] date = day.split("-");
        picker.onSelectedDayChange(calendar, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
    }

    /** The day and key under which openMatch stores its match. */
    protected static final String DAY = "2030-03-10", KEY = "a1";

    /** Stores fixture as match KEY of DAY and taps its row in the Matches tab; returns the intent the tap starts. */
    protected Intent matchIntent(String fixture) throws Exception {
        put("fixtures-db.example", "fixtures2/" + DAY + "/" + KEY, fixture);
        MatchesFragment matches = openMatches(DAY);
        final RecyclerView rows = view(matches, R.id.matchesRecyclerView);
        row(rows, 1).findViewById(R.id.matchLayout).performClick();
        Intent intent = shadowOf(matches.getActivity()).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the match screen of fixture from its row, for a match not yet started unless fixture is given. */
    protected MatchActivity openMatch(String fixture) throws Exception {
        return launch(MatchActivity.class, matchIntent(fixture));
    }

    /** A match of DAY not yet started. */
    protected static final String FIXTURE = fixture("Arsenal", "Chelsea", DAY, "12:00", "Premier League", "", "\"team1_score\":\"0\",\"team2_score\":\"0\"");

    protected MatchActivity openMatch() throws Exception {
        return openMatch(FIXTURE);
    }

    /**
     * Opens the match screen's tab at position with the backend stopped and waits for its reload
     * button; then starts a new, empty backend.
     */
    protected <F extends Fragment> F tabOffline(int position, Class<F> type) throws Exception {
        Intent intent = matchIntent(FIXTURE);
        backend.stop();
        final F page = tab(launch(MatchActivity.class, intent), position, type);
        waitUntil(() -> view(page, R.id.reload).getVisibility() == View.VISIBLE);
        backend = LocalBackend.start(null);
        return page;
    }

    /** The row at position of list, once laid out. */
    protected View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Shows the match screen's tab at position and returns its page once built. */
    protected <F extends Fragment> F tab(final MatchActivity match, int position, final Class<F> type) throws Exception {
        ((ViewPager) match.findViewById(R.id.viewPager)).setCurrentItem(position);
        final List<F> pages = new ArrayList<>();
        waitUntil(() -> {
            for (Fragment page : match.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getView() != null) {
                    pages.add(type.cast(page));
                }
            }
            return !pages.isEmpty();
        });
        return pages.get(0);
    }

    /** The view of fragment with id. */
    protected static <V extends View> V view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }
}
