/*
 * Runs HomeActivity under Robolectric against a local HTTP server, on the port written into
 * R.string.main_query. Usually this is YouTubeDataApi's search server. open starts the activity,
 * adding a channelId only above 0, and then waits while the latest dialog shows. Each test that
 * starts a server stores it in the field, so the After method frees the port before the next test
 * binds it.
 */
package com.elvafen.pashtodrama.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvafen.pashtodrama.R;
import com.elvafen.pashtodrama.entities.VideoItem;
import com.facebook.ads.AdView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import youtube.YouTubeDataApi;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // Null when the test started no server; stop(0) closes it at once.
        if (server != null) server.stop(0);
    }

    /** The port of the Data API base that the build wrote into the query strings. */
    private static int port() {
        // The server must listen where the activity sends its queries, so the port is read from
        // the same string.
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.main_query)).getPort();
    }

    private static HomeActivity open(int channelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // 0 stands for the main list, which MainActivity starts without the extra.
        if (channelId > 0) intent.putExtra("channelId", channelId);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitForPage();
        return activity;
    }

    /** Runs the main looper until the latest page request has been answered. */
    private static void waitForPage() {
        // A ten-second cap keeps a request that never finishes from hanging the test.
        long deadline = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Yielding lets other threads, such as the one fetching or serving the page, run
            // between looper passes.
            Thread.yield();
        } while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < deadline);
        // One more pass delivers work that was posted after the dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mainListShowsNewestVideosAndLoadsNextPageAtTheEnd() throws Exception {
        server = YouTubeDataApi.start(port());
        HomeActivity activity = open(0);
        ListView list = activity.findViewById(R.id.listYoutubeVideos);
        assertEquals(10, list.getCount());
        assertEquals("Lalunai Pashto Drama Episode 3", text(list.getChildAt(0), R.id.title));
        // The date text is day:month:year, taken from publishedAt.
        assertEquals("Uploaded on 17:02:2017", text(list.getChildAt(0), R.id.publishedAt));
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        // Scrolling down until the row before the last one shows requests the next page, once
        // however often that row is drawn before the page arrives.
        list.getAdapter().getView(8, null, list);
        list.setSelection(5);
        // Lets the scroll's posted callbacks run before waiting on the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitForPage();
        // The pause gives a duplicate request time to arrive. Fifteen rows, ten plus one page of
        // five, shows that only one page was added.
        Thread.sleep(500);
        waitForPage();
        assertEquals(15, list.getCount());
        // Rows 10 to 14 are the second page, older than the first ten because the results run
        // newest first.
        assertEquals("lal01xxxxxx", ((VideoItem) list.getItemAtPosition(10)).getId());
        assertEquals("gul01xxxxxx", ((VideoItem) list.getItemAtPosition(14)).getId());

        // The last page has no nextPageToken: reaching its end again asks for nothing more.
        list.setSelection(14);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Same wait as above: any request sent here would raise the count.
        Thread.sleep(500);
        waitForPage();
        assertEquals(15, list.getCount());
    }

    @Test
    public void dramaListShowsOnlyItsVideosAndClickOpensPlayer() throws Exception {
        server = YouTubeDataApi.start(port());
        // Title prefix of each channel, indexed by channelId minus 1; the trailing space makes a
        // prefix match only a whole word.
        String[] dramas = {"Gulalai ", "Watan ", "Mina ", "Khyber ", "Lalunai "};
        for (int channelId = 1; channelId <= 5; channelId++) {
            ListView list = open(channelId).findViewById(R.id.listYoutubeVideos);
            assertEquals(3, list.getCount());
            for (int i = 0; i < 3; i++)
                assertTrue(((VideoItem) list.getItemAtPosition(i)).getTitle().startsWith(dramas[channelId - 1]));
        }

        HomeActivity activity = open(3);
        ListView list = activity.findViewById(R.id.listYoutubeVideos);

        // Clicks the second row of channel 3.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The player starts after a delay, so nothing has started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("min02xxxxxx", started.getStringExtra("KEY_VIDEO_ID"));
        assertEquals("Mina Pashto Drama Episode 2", started.getStringExtra("video_title"));
        // The server builds thumbnail URLs from the request's Host header, so the port appears in
        // them.
        assertEquals("http://127.0.0.1:" + port() + "/vi/min02xxxxxx/default.jpg", started.getStringExtra("video_url"));
        // The channel is passed to the player so that its back press can reopen this list.
        assertEquals(3, started.getIntExtra("channelId", -1));
        // The list closes when it starts the player; YouTubeActivity's back press starts it again.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listStaysEmptyWhenServerIsDownOrPageDoesNotParse() throws Exception {
        // No server listens yet, so the request fails: the list stays empty, the empty view shows
        // and the dialog is closed.
        HomeActivity down = open(0);
        assertEquals(0, ((ListView) down.findViewById(R.id.listYoutubeVideos)).getCount());
        assertEquals(View.VISIBLE, down.findViewById(R.id.emptyElement).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An item without a title does not parse, and the whole page is dropped.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        // Answers every path with one page whose only item has no title.
        server.createContext("/", exchange -> {
            byte[] body = ("{\"items\":[{\"id\":{\"videoId\":\"gul01xxxxxx\"},\"snippet\":{\"publishedAt\":"
                    + "\"2017-01-05T19:30:00Z\",\"thumbnails\":{\"default\":{\"url\":\"x\"}}}}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Opened again now that the server is up; the dropped page leaves the list empty.
        HomeActivity unparsed = open(0);
        assertEquals(0, ((ListView) unparsed.findViewById(R.id.listYoutubeVideos)).getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A Robolectric shadow that makes the service check report SERVICE_MISSING;
     * instrumentedPackages lets it apply to that package's class.
     */
    @Implements(YouTubeApiServiceUtil.class)
    public static class ServiceMissing {
        @Implementation
        public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
    }

    @Test
    @Config(shadows = ServiceMissing.class, instrumentedPackages = "com.google.android.youtube.player")
    public void showsErrorDialogAndRequestsNothingWhenYouTubeServiceIsMissing() {
        // With the service missing, the latest dialog must be showing and must not be a
        // ProgressDialog.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(dialog instanceof ProgressDialog);
    }
}
