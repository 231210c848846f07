/*
 * Shows the favourite videos kept in the local database as a list of thumbnails and titles, and
 * opens a tapped video in YouTubeActivity, after an interstitial ad when one has loaded. onCreate
 * checks that the YouTube API service is available, builds the list, adds a banner ad and installs
 * the click listener, and onResume rebuilds the list each time the activity returns.
 * makeFavouriteReq refills the shared listVideos list and binds a new CustomAdapter over it, and
 * the click listener later reads that same list by position. Each click waits INTERSTITIAL_DELAY
 * on a Handler before deciding, and onDestroy clears that Handler and releases the dialog and the
 * ad.
 */
package com.elvafen.pashtodrama.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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
import com.elvafen.pashtodrama.services.DatabaseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FavouriteActivity extends AppCompatActivity {

    private ListView videoListFavourite;
    private ProgressDialog pDialog;
    private String tag = "custom_message";
    private AdView adView;
    private InterstitialAd mInterstitialAd;

    private DatabaseHandler db;
    /**
     * Shared by the adapter and the click listener. makeFavouriteReq clears and refills this one
     * instance, so a delayed click task reads the rows present when it runs.
     */
    private List<VideoItem> listVideos = new ArrayList<>();
    /**
     * Milliseconds from a click to the ad-or-video decision; 3000 is three seconds.
     */
    private static int INTERSTITIAL_DELAY = 3000;
    private Handler handler = new Handler();
    private CustomAdapter adapter;
    /**
     * First visible row, saved by getView and passed to setSelection by makeFavouriteReq so a
     * rebuilt list opens at the same place.
     */
    private int listPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        //DB Handler
        db = new DatabaseHandler(this);

        videoListFavourite = findViewById(R.id.videoListFavourite);
        // While the adapter has no rows the list shows emptyElementFavourite instead, for example
        // when the database returns no favourites.
        videoListFavourite.setEmptyView(findViewById(R.id.emptyElementFavourite));

        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);

        if (result != YouTubeInitializationResult.SUCCESS) {//isYouTubeApiServiceAvailable() is not SUCCESS
            //If the YouTube API service is not available, show error
            result.getErrorDialog(this, 0).show();
        } else {
            // onResume, which follows onCreate, calls makeFavouriteReq again, so on start the list
            // is rebuilt from the database a second time.
            makeFavouriteReq();
        }

        // Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
        adView = new AdView(this, getString(R.string.banner_list_favourite), AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        // The listener is installed once; because it reads listVideos only when its delayed task
        // runs, a reload in between changes which row a position refers to.
        onListItemClickListener();
    }

    /***
     * Reloads the favourite videos whenever the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        // The rebuild runs before super.onResume and reapplies listPosition, so coming back to
        // this activity keeps the scroll position.
        makeFavouriteReq();
        super.onResume();
    }

    /**
     * Adapter over listVideos that reuses row views through MyViewHolder and fills each row with a
     * thumbnail and a title. The R.id.title passed to ArrayAdapter names its default text view,
     * but getView sets the text itself.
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
         * and stores a new holder in the tag, so child lookups happen once per inflated row.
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

            // Any exception while filling the row is caught and ignored, and the row is returned
            // as it is.
            try {
                // Resetting the image first keeps a recycled row from showing the previous video's
                // thumbnail until the new one arrives.
                holder.imageThumbnail.setImageResource(R.mipmap.loading);

                VideoItem video = listVideos.get(position);

                // Picasso loads the thumbnail asynchronously into the ImageView, showing the
                // loading placeholder until the download completes.
                Picasso.with(getApplicationContext()).load(video.getThumbnailURL())
                        .placeholder(R.mipmap.loading)
                        .into(holder.imageThumbnail);

                holder.title.setText(video.getTitle());
            } catch (Exception ex) {
            }

            // Each row drawn updates listPosition with the first visible row, which the next
            // makeFavouriteReq restores.
            listPosition = videoListFavourite.getFirstVisiblePosition();

            return row;
        }

        class MyViewHolder {
            ImageView imageThumbnail;
            TextView title;

            MyViewHolder(View v) {
                imageThumbnail = v.findViewById(R.id.imageThumbnaill);
                title = v.findViewById(R.id.title);
            }
        }
    }

    /**
     * Refills listVideos in place from the database and binds a new adapter. A new adapter resets
     * the scroll, so setSelection restores listPosition: if row 7 was first visible, the rebuilt
     * list opens at row 7.
     */
    public void makeFavouriteReq() {
        listVideos.clear();
        listVideos.addAll(db.getAllFavouriteVideos());

        adapter = new CustomAdapter(FavouriteActivity.this, listVideos);

        videoListFavourite.setAdapter(adapter);
        videoListFavourite.setSelection(listPosition);
    }

    /***
     * On Click listener of the List Items. When any of the list items is clicked,
     * an interstitial ad is shown if it has loaded, then the video opens in YouTubeActivity.
     */
    public void onListItemClickListener() {
        videoListFavourite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Read only when the delayed task runs. A second click within the delay replaces the
            // pending task, so only the latest click opens a video.
            int listItemPosition = 0;

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stored on the listener so the delayed task and the ad callbacks open the clicked
                // row.
                listItemPosition = position;
                // A new cancelable dialog is made for every click; dismissing the earlier one
                // keeps only one on screen.
                if (pDialog != null)
                    pDialog.dismiss();
                pDialog = new ProgressDialog(FavouriteActivity.this);
                pDialog.setMessage("Loading...");
                pDialog.setCancelable(true);

                // A new interstitial replaces the field on each click. The previous one is destroyed
                // first, and onDestroy destroys the latest one.
                if (mInterstitialAd != null)
                    mInterstitialAd.destroy();
                // A null token matches every callback and message on this handler, so the task
                // posted by any earlier click is removed.
                handler.removeCallbacksAndMessages(null);
                // The ad starts loading now and has INTERSTITIAL_DELAY to finish before the task
                // below checks it.
                mInterstitialAd = new InterstitialAd(FavouriteActivity.this, getString(R.string.interstitial_player));
                mInterstitialAd.loadAd();
                showProgressDialog();
                // Example: a click at 0 ms leads to the decision at 3000 ms, unless another click
                // comes first and restarts the wait.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        FavouriteActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // After the delay the dialog is hidden, a loaded ad is shown and
                                // the video opens when the ad is dismissed. Otherwise the video
                                // opens straight away.
                                hideProgressDialog();
                                if (mInterstitialAd.isAdLoaded() && mInterstitialAd != null) {
                                    mInterstitialAd.show();
                                    // The listener is attached after show(), so it receives only
                                    // the callbacks that come later; the video opens from
                                    // onInterstitialDismissed.
                                    mInterstitialAd.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {

                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            Intent actIntent = new Intent(FavouriteActivity.this, YouTubeActivity.class);
                                            // The extras carry the clicked row's id, title and
                                            // thumbnail URL, read from listVideos when the ad
                                            // closes, and a false video_activity flag.
                                            actIntent.putExtra("KEY_VIDEO_ID", listVideos.get(listItemPosition).getId());
                                            actIntent.putExtra("video_title", listVideos.get(listItemPosition).getTitle());
                                            actIntent.putExtra("video_url", listVideos.get(listItemPosition).getThumbnailURL());
                                            actIntent.putExtra("video_activity", false);
                                            startActivity(actIntent);
                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            // On an ad error a long toast shows the message; this
                                            // callback opens no video.
                                            Toast.makeText(FavouriteActivity.this, "Error: " + adError.getErrorMessage(),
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
                                    // with the same extras as the dismissed-ad path.
                                    Intent actIntent = new Intent(FavouriteActivity.this, YouTubeActivity.class);
                                    actIntent.putExtra("KEY_VIDEO_ID", listVideos.get(listItemPosition).getId());
                                    actIntent.putExtra("video_title", listVideos.get(listItemPosition).getTitle());
                                    actIntent.putExtra("video_url", listVideos.get(listItemPosition).getThumbnailURL());
                                    actIntent.putExtra("video_activity", false);
                                    startActivity(actIntent);
                                }
                            }
                        });
                    }
                }, INTERSTITIAL_DELAY);
            }
        });
    }

    /**
     * Requires pDialog to be set; its caller runs just after a new dialog is created, and a
     * showing dialog is not shown twice.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * hide() only hides the window; the dialog is released by a later dismiss or by cancel in
     * onDestroy.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    @Override
    protected void onDestroy() {
        // Cancelling closes an open dialog, so no window is left attached to the ended activity.
        // A pending click task is dropped.
        handler.removeCallbacksAndMessages(null);
        if (pDialog != null)
            pDialog.cancel();
        if (mInterstitialAd != null)
            mInterstitialAd.destroy();
        super.onDestroy();
    }
}
