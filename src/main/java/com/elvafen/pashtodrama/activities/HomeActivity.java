/*
 * Lists the videos of one selected YouTube query and loads further pages as the user scrolls, then
 * opens a tapped video in YouTubeActivity after an interstitial ad when one has loaded. onCreate
 * reads the channelId extra, checks the YouTube API service and sends the first request;
 * makeJsonObjReq builds the query from channelId and nextPageToken, parses each response into the
 * shared listVideo and calls initializeVideosList, which binds a new adapter. The adapter's
 * getView asks for the next page when the second-to-last row is drawn, and requestedPageToken
 * keeps a page from being asked for twice. A click waits INTERSTITIAL_DELAY on a Handler, then
 * starts the player with the channelId and finishes this activity.
 */
package com.elvafen.pashtodrama.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.elvafen.pashtodrama.R;
import com.elvafen.pashtodrama.entities.VideoItem;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    private ListView listYoutubeVideos;
    private ProgressDialog pDialog;
    private RequestQueue requestQueue;
    private String tag = "custom_message";
    private AdView adView;
    private InterstitialAd mInterstitialAd;

    /**
     * Shared with the adapter and the click listener. Only a response to the first page, sent with
     * an empty token, clears it; later pages are appended.
     */
    private List<VideoItem> listVideo = new ArrayList<>();
    /**
     * Rebuilt for every request from the channel's base query plus nextPageToken.
     */
    private String query = "";
    /**
     * Empty until a response supplies a token. It is appended as is to the base query, and while
     * it is empty the next response clears the list first.
     */
    private String nextPageToken = "";
    /**
     * The token of the page last asked for, so that each page is asked for once. A network error
     * clears it, and the page can be asked for again.
     */
    private String requestedPageToken = null;
    /**
     * Set by getView just before it requests another page, and passed to setSelection when the
     * rebuilt list is bound.
     */
    private int listPosition = 0;
    /**
     * Read from the channelId extra, 0 when absent. Values 1 to 5 pick their own query and any
     * other value uses main_query; above 5 the video id is read from snippet.resourceId instead of
     * the item's id object.
     */
    private int channelId;
    /**
     * Milliseconds from a click to the ad-or-video decision; 3000 is three seconds.
     */
    private static int INTERSTITIAL_DELAY = 3000;
    private Handler handler = new Handler();

    private CustomAdapter adapter;
    //JSON Node Names
    private final static String TAG_ITEMS = "items";
    private final static String TAG_ID = "id";
    private final static String VIDEO_ID = "videoId";
    private final static String TAG_SNIP = "snippet";
    private final static String TAG_TITLE = "title";
    private final static String RESOURCE_ID = "resourceId";
    private final static String TAG_THUMBNAIL = "thumbnails";
    private final static String TAG_DEFAULT = "default";
    private final static String TAG_URL = "url";
    private final static String NEXTPAGE = "nextPageToken";
    private final static String PUBLISHED_DATE = "publishedAt";

    /**
     * Items array of the response being parsed; each response replaces it.
     */
    JSONArray uTubeVideos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // One Volley queue is made per activity, and every page request goes through it.
        requestQueue = Volley.newRequestQueue(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 for a missing key, which selects main_query.
            channelId = extras.getInt("channelId");
        }

        YouTubeInitializationResult unavailableErrorCode = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);

        if (unavailableErrorCode != YouTubeInitializationResult.SUCCESS) {
            //If the YouTube API service is not available, show error
            unavailableErrorCode.getErrorDialog(this, 0).show();
        } else {
            // load the video list
            makeJsonObjReq();
        }

        // Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
        adView = new AdView(this, getString(R.string.banner_list_home), AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        // Volley delivers responses later on the main thread, after onCreate returns, so the list
        // view found here is set before initializeVideosList needs it.
        listYoutubeVideos = findViewById(R.id.listYoutubeVideos);
        // The empty view shows while listVideo has no rows, such as before the first response or
        // when the service check failed.
        listYoutubeVideos.setEmptyView(findViewById(R.id.emptyElement));

        // The listener is installed once and reads listVideo only when its delayed task runs.
        onListItemClickListener();
    }

    /***
     * Get and parse the JSON object with the selected channel's videos, appending
     * the next page token to the query so that further pages are loaded.
     */
    public void makeJsonObjReq() {
        // A new dialog is created for every page request. The previous one is dismissed first.
        if (pDialog != null)
            pDialog.dismiss();
        pDialog = new ProgressDialog(HomeActivity.this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(true);

        // Maps channelId to its base query: 3 gives third_drama_query, while 0, 7 or a negative
        // value gives main_query.
        switch (channelId) {
            case 0:
                query = getString(R.string.main_query);
                break;
            case 1:
                query = getString(R.string.first_drama_query);
                break;
            case 2:
                query = getString(R.string.second_drama_query);
                break;
            case 3:
                query = getString(R.string.third_drama_query);
                break;
            case 4:
                query = getString(R.string.fourth_drama_query);
                break;
            case 5:
                query = getString(R.string.fifth_drama_query);
                break;
            default:
                query = getString(R.string.main_query);
                break;
        }
        // On the first page the token is empty and the query is the base string unchanged;
        // afterwards the last received token is appended.
        query = query + nextPageToken;
        // Recorded before sending so getView, which compares it with nextPageToken, does not
        // request this page again while the response is pending.
        requestedPageToken = nextPageToken;

        showProgressDialog();
        // GET with no body; the listeners below run on the main thread when the response or the
        // error arrives.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                query, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // nextPageToken still holds the token this request was sent with, so an empty
                    // one marks the first page and the old rows are dropped.
                    if (nextPageToken.equals("")) listVideo.clear();

                    // A response without items throws into the catch below, which hides the dialog
                    // without rebinding the list.
                    uTubeVideos = response.getJSONArray(TAG_ITEMS);
                    // looping through all videos
                    for (int i = 0; i < uTubeVideos.length(); i++) {
                        JSONObject obj = uTubeVideos.getJSONObject(i);
                        JSONObject objSnippet = obj.getJSONObject(TAG_SNIP);

                        String publishedDate = objSnippet.getString(PUBLISHED_DATE);
                        // Pattern Z expects a numeric offset, so a trailing "Z" becomes "+0000",
                        // and milliseconds, given or not, become ".000". For example,
                        // "2017-03-05T10:20:30Z" shows as "Uploaded on 05:03:2017".
                        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        Date date = sdfInput.parse(publishedDate.replaceAll("(\\.\\d+)?Z$", ".000+0000"));
                        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd:MM:yyyy");
                        String publishedAt = "Uploaded on " + sdfOutput.format(date.getTime());
                        // Above 5 the id is read from snippet.resourceId; otherwise it is the
                        // item's own id object. In both cases an item whose id has no videoId is
                        // skipped.
                        if (channelId > 5) {
                            Log.e(tag, "channelId: " + channelId);
                            JSONObject objId = objSnippet.getJSONObject(RESOURCE_ID);
                            JSONObject objThumb = objSnippet.getJSONObject(TAG_THUMBNAIL);
                            JSONObject objImg = objThumb.getJSONObject(TAG_DEFAULT);
                            if (objId.has(VIDEO_ID))
                                listVideo.add(new VideoItem(objId.getString(VIDEO_ID), objSnippet.getString(TAG_TITLE), objImg.getString(TAG_URL), publishedAt));
                        } else {
                            JSONObject objId = obj.getJSONObject(TAG_ID);
                            JSONObject objThumb = objSnippet.getJSONObject(TAG_THUMBNAIL);
                            JSONObject objImg = objThumb.getJSONObject(TAG_DEFAULT);
                            if (objId.has(VIDEO_ID))
                                listVideo.add(new VideoItem(objId.getString(VIDEO_ID), objSnippet.getString(TAG_TITLE), objImg.getString(TAG_URL), publishedAt));
                        }
                    }
                    // The rows are shown before the token is read. A response without
                    // nextPageToken still updates the list, and the throw that follows leaves
                    // nextPageToken equal to requestedPageToken, so no further page is asked for.
                    initializeVideosList();
                    nextPageToken = response.getString(NEXTPAGE);
                } catch (Exception e) {
                    // Any failure while parsing, including a missing nextPageToken, ends here;
                    // rows already added stay in listVideo.
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestedPageToken = null;
                hideProgressDialog();
            }

        });
        // Sends the request asynchronously; makeJsonObjReq returns while the dialog stays up.
        requestQueue.add(jsonObjReq);
    }

    /**
     * Requires pDialog to be set; its callers run just after a new dialog is created, and a
     * showing dialog is not shown twice.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Only hides the window; the dialog is released by the next dismiss or by cancel in onDestroy.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /***
     * Set the custom Video List View Adapter to set the parsed JSON from
     * YouTube into the List View rows, Thumbnail image, Title and Published Date.
     */
    private void initializeVideosList() {
        // A new adapter resets the scroll, so setSelection reapplies listPosition; if row 18 was
        // first visible when the next page was requested, the list reopens at row 19.
        adapter = new CustomAdapter(HomeActivity.this, listVideo);

        listYoutubeVideos.setAdapter(adapter);
        listYoutubeVideos.setSelection(listPosition);
        hideProgressDialog();
    }

    /**
     * Adapter over listVideo that reuses row views through MyViewHolder and fills each row with
     * thumbnail, title and upload date; drawing the second-to-last row also triggers the next page
     * request.
     */
    class CustomAdapter extends ArrayAdapter<VideoItem> {

        Context ctx;
        List<VideoItem> listVideos;

        CustomAdapter(Context ctx, List<VideoItem> listVideos) {
            super(ctx, R.layout.single_row, R.id.title, listVideos);
            this.ctx = ctx;
            this.listVideos = listVideos;
        }

        /**
         * Reuses a recycled row by reading its holder from the view tag, or inflates single_row
         * and stores a new holder in the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            MyViewHolder holder = null;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.single_row, parent, false);
                holder = new MyViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (MyViewHolder) row.getTag();
            }

            // Any exception while filling the row, including one thrown while starting the next
            // request, is caught and ignored.
            try {
                // Resetting the image first keeps a recycled row from showing the previous video's
                // thumbnail until Picasso delivers the new one.
                holder.imageThumbnail.setImageResource(R.mipmap.loading);

                VideoItem video = listVideos.get(position);

                Picasso.with(getApplicationContext()).load(video.getThumbnailURL())
                        .placeholder(R.mipmap.loading)
                        .into(holder.imageThumbnail);

                holder.title.setText(video.getTitle());
                holder.publishedAt.setText(video.getPublishedDate());

                // Near the end of the list, load the next page unless it has been asked for
                if (listVideos.size() - 2 == position && !nextPageToken.equals(requestedPageToken)) {
                    listPosition = listYoutubeVideos.getFirstVisiblePosition() + 1;
                    makeJsonObjReq();
                }
            } catch (Exception ex) {
            }

            return row;
        }

        class MyViewHolder {
            ImageView imageThumbnail;
            TextView title;
            TextView publishedAt;

            MyViewHolder(View v) {
                imageThumbnail = v.findViewById(R.id.imageThumbnaill);
                title = v.findViewById(R.id.title);
                publishedAt = v.findViewById(R.id.publishedAt);
            }
        }
    }

    /***
     * On Click listener of the List Items. When any of the list items is clicked,
     * an interstitial ad is shown if it has loaded, then the video opens in YouTubeActivity.
     */
    public void onListItemClickListener() {
        listYoutubeVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            int listItemPosition = 0;

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stored on the listener so the delayed task and the ad callbacks open the clicked
                // row.
                listItemPosition = position;
                // Dismissing the earlier dialog, which may be a page-loading one, keeps only one
                // dialog on screen.
                if (pDialog != null)
                    pDialog.dismiss();
                pDialog = new ProgressDialog(HomeActivity.this);
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(true);

                // The previous interstitial and a task still pending from an earlier click are
                // released, so only the latest click opens a video.
                if (mInterstitialAd != null)
                    mInterstitialAd.destroy();
                handler.removeCallbacksAndMessages(null);
                // The ad starts loading now and has INTERSTITIAL_DELAY to finish before the task
                // below checks it.
                mInterstitialAd = new InterstitialAd(HomeActivity.this, getString(R.string.interstitial_player));
                mInterstitialAd.loadAd();
                showProgressDialog();
                // Example: a click at 0 ms leads to the decision at 3000 ms unless another click
                // comes first and restarts the wait; the dialog shown here is not hidden by this
                // task.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mInterstitialAd.isAdLoaded() && mInterstitialAd != null) {
                                    mInterstitialAd.show();
                                    // Attached after show(), so it receives only later callbacks;
                                    // the video opens from onInterstitialDismissed.
                                    mInterstitialAd.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {

                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            Intent actIntent = new Intent(HomeActivity.this, YouTubeActivity.class);
                                            // The extras carry the clicked row's id, title and
                                            // thumbnail URL, a false video_activity flag and this
                                            // list's channelId.
                                            actIntent.putExtra("KEY_VIDEO_ID", listVideo.get(listItemPosition).getId());
                                            actIntent.putExtra("video_title", listVideo.get(listItemPosition).getTitle());
                                            actIntent.putExtra("video_url", listVideo.get(listItemPosition).getThumbnailURL());
                                            actIntent.putExtra("video_activity", false);
                                            actIntent.putExtra("channelId", channelId);
                                            startActivity(actIntent);
                                            // finish() closes the list after the player is
                                            // started, and onDestroy then releases the dialog, the
                                            // ad and any pending task.
                                            finish();
                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            // On an ad error a long toast shows the message; this
                                            // callback opens no video and the list stays open.
                                            Toast.makeText(HomeActivity.this, "Error: " + adError.getErrorMessage(),
                                                    Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                            mInterstitialAd.show();
                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {

                                        }
                                    });
                                } else {
                                    // With no loaded ad the video opens right after the delay,
                                    // with the same extras, and the list is closed.
                                    Intent actIntent = new Intent(HomeActivity.this, YouTubeActivity.class);
                                    actIntent.putExtra("KEY_VIDEO_ID", listVideo.get(listItemPosition).getId());
                                    actIntent.putExtra("video_title", listVideo.get(listItemPosition).getTitle());
                                    actIntent.putExtra("video_url", listVideo.get(listItemPosition).getThumbnailURL());
                                    actIntent.putExtra("video_activity", false);
                                    actIntent.putExtra("channelId", channelId);
                                    startActivity(actIntent);
                                    finish();
                                }
                            }
                        });
                    }
                }, INTERSTITIAL_DELAY);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling closes an open dialog, so no window is left attached to the ended activity.
        // The interstitial is destroyed to release the ad, and a pending click task is dropped.
        handler.removeCallbacksAndMessages(null);
        if (pDialog != null)
            pDialog.cancel();
        if (mInterstitialAd != null)
            mInterstitialAd.destroy();
        super.onDestroy();
    }
}
