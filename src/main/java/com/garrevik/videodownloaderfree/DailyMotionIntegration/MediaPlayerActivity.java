/*
 * Plays a video by id in an embedded player, lists related videos from the video API, and fetches
 * per-quality download links from an external link service so the user can queue one with
 * DownloadManager. onCreate reads the "mid" extra and starts both Retrofit requests.
 * SearchCallback fills the RecyclerView, while DownloadLinksCallback replaces the static vList and
 * title and turns the floating button into a download button. That button checks connectivity and
 * storage permission before opening the quality radio dialog, whose check listener records
 * selected_index for downloadSelectedQuality. Failures open SwithchVimeoDialogue, whose buttons
 * both finish this activity.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Adapters.CustomListAdapter;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Adapters.MyBookingsAdapter;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Interface.Global_Interface;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.Feed;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.LinksPojo.GetDownloadLinks;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.LinksPojo.GetLinks;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.LinksPojo.GlobalLinks;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.Users;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.model.Item;
import com.garrevik.videodownloaderfree.VimeoIntegration.activities.SearchActivity;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import toolwallet.hdvideodownlaoder.R;

public class MediaPlayerActivity extends AppCompatActivity {
    /**
     * Request code askForPermission passes with the storage permission; onRequestPermissionsResult
     * only counts grants for PARAMS_CODE, so a result with this code always takes the not-granted
     * branch.
     */
    static final Integer STORAGE = 0x1;
    /**
     * Request code sent by requestPermis and the only one whose results can set granted.
     */
    private static final int PARAMS_CODE = 998;
    /**
     * Replaced whole by each download-links response. downloadSelectedQuality indexes it with
     * selected_index, so both must refer to the same list.
     */
    public static ArrayList<GetLinks> vList;
    /**
     * Set in onCreate; the static methods use it for toasts, dialogs and finish(), so it refers to
     * the most recently created instance.
     */
    public static Activity mActivity;
    /**
     * Video title from the download-links response; used for the notification, the saved file name
     * and the list dialog items, and null until that response arrives.
     */
    public static String title;
    public static Dialog dialog;
    public static DownloadManager downloadManager;
    public static String selectedQuility = "";
    /**
     * Position in vList of the quality checked in the radio dialog; read by
     * downloadSelectedQuality.
     */
    public static int selected_index = 0;
    /**
     * getLinksPlz leaves the id of the last "380p - mp4" link here, but checking a radio button
     * overwrites it with that entry's label.
     */
    public static String url380 = null;
    String mid;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    MyBookingsAdapter adapter;
    /**
     * Related-video entries from the search response; getVideosPlz copies them into receiveList1,
     * which the adapter shows.
     */
    ArrayList<Users> vList1;
    ArrayList<Users> receiveList1;
    ArrayList<GlobalLinks> receiveList;
    FloatingActionButton fab;
    ProgressBar progressBar;
    private ProgressDialog progress;
    String fields;
    /**
     * Set by the first tap made while storage permission is already granted; only taps after that
     * open the quality dialog.
     */
    private boolean isPermission = false;
    /**
     * True once a radio button is checked; the dialog's download button refuses to act without it,
     * and both a download and a dismiss reset it.
     */
    private boolean isQuality = false;
    int limit;
    private PlayerWebView mVideoView;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        mActivity = MediaPlayerActivity.this;

        // Stores 2 under "id" in the "save" preferences; commit writes synchronously before setup
        // continues.
        SharedPreferences preferences = getSharedPreferences("save", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("id", 2);
        editor.commit();


        limit = 100;

        // Fields requested per related video; getVideosPlz copies exactly these three into each
        // Users.
        fields = "thumbnail_360_url,id,title";
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Starts empty so the quality dialog and getLinksPlz see zero entries rather than null
        // until the links response replaces it.
        vList = new ArrayList<>();
        receiveList = new ArrayList<>();

        fab = findViewById(R.id.floatingButton);
        progressBar = findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.INVISIBLE);

        // Shown by getDownloadLinks and dismissed by both branches of DownloadLinksCallback.
        progress=new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading....");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // Without extras neither request starts and mid stays null when handed to the player.
        extras = getIntent().getExtras();
        if (extras != null) {
            mid = extras.getString("mid");

            // Separate try blocks so an exception while starting one request does not stop the
            // other from starting.
            try {

                //Getting Downloading Links
                getDownloadLinks(mid);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                //Searching related videos
                searchVideo(mid, limit, fields);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        fab.setOnClickListener(new FabClickListener());

        mVideoView = findViewById(R.id.dm_player_web_view);
        mVideoView.load(mid);


    }

    private void startDownload() {

        try {

            CreateDialoge();
        } catch (Exception e) {
            Toast.makeText(this, "Sorry Server Down. Try again!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues vList[selected_index] with the system DownloadManager, saving it as the sanitized
     * title plus ".mp4" under the public Download directory with a visible notification. Static so
     * DelayedDownloadTask and the dialog button can share it; if a new response replaces vList
     * after a choice, the same index picks from the new list. Any exception, such as an index past
     * the list end, shows the switch dialog and a toast.
     */
    public static void downloadSelectedQuality() {
        try {
            String url = vList.get(selected_index).getId();

            Uri uri = Uri.parse(url.replaceAll("\\/", "/"));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(title + ".mp4");  // Title for notification.
            request.setDescription("File is being Downloaded");
            request.setDestinationInExternalPublicDir("Download", toFileName(title) + ".mp4");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            downloadManager.enqueue(request); // enqueue puts the download request in the queue.


        } catch (Exception ex) {
            SwithchVimeoDialogue();
            Toast.makeText(mActivity, "Sorry Server Down. Try again!!!", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * String.valueOf turns a null title into "null"; both slash kinds become underscores, so
     * "a/b\c" gives "a_b_c".
     */
    private static String toFileName(String name) {
        return String.valueOf(name).replaceAll("[\\\\/]", "_");
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection still being set up also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;

        switch (requestCode) {
            case PARAMS_CODE: {
                granted = true;
                // Every entry must be granted; an empty grantResults array leaves granted true.
                for (int res : grantResults) {
                    granted = granted && (res == PackageManager.PERMISSION_GRANTED);
                }
            }

            break;
        }

        if (granted) {

            // The Handler uses the calling thread's looper; after 2000 ms it downloads whatever
            // selected_index then points at.
            new Handler().postDelayed(new DelayedDownloadTask(), 2000);
        } else {


            // Below API 23 a denial shows nothing; at 23 and above the toast appears only when the
            // system would show a rationale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (showRationale) {

                    Toast.makeText(this, "You have to give permission to use this feature. Thanks!!!", Toast.LENGTH_SHORT).show();

                }

            }
        }
    }

    public boolean hasPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        int res = 0;
        for (String perms : permissions) {
            // Returns false at the first permission not granted to the caller or this app.
            res = checkCallingOrSelfPermission(perms);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermis() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // Runtime permission requests exist only from API 23; earlier versions request nothing
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(permissions, PARAMS_CODE);
    }

    private void searchVideo(String videoId, int lim, String fields) {
        // SearchCallback never hides this bar; only DownloadLinksCallback does.
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.dailymotion.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().build())
                .build();

        final Global_Interface api = retrofit.create(Global_Interface.class);
        Call<Feed> call = api.searchRelated(videoId, lim, fields);
        call.enqueue(new SearchCallback());
    }

    private void getDownloadLinks(String videoId) {

        progress.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.saveitoffline.com/process/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().build())
                .build();

        final Global_Interface api = retrofit.create(Global_Interface.class);
        // The full address, with the video page URL in its query, is what getLinks receives.
        String dailyMtion = "https://www.saveitoffline.com/process/?url=http://www.dailymotion.com/video/" + videoId;
        Call<GetDownloadLinks> call = api.getLinks(dailyMtion);

        call.enqueue(new DownloadLinksCallback());


    }

    private void askForPermission(String permission, Integer requestCode) {
        // When the permission is missing both branches request it the same way; the rationale
        // check changes nothing.
        if (ContextCompat.checkSelfPermission(MediaPlayerActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(MediaPlayerActivity.this, permission)) {

                //This is called if user has denied the permission before
                //In this case the permission is just asked again
                ActivityCompat.requestPermissions(MediaPlayerActivity.this, new String[]{permission}, requestCode);

            } else {

                ActivityCompat.requestPermissions(MediaPlayerActivity.this, new String[]{permission}, requestCode);
            }
        } else {

            // With permission held, the first tap only sets isPermission; the dialog opens from
            // the second tap on.
            if (isPermission) {
                try {
                    showRadioButtonDialog(vList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Sorry wait Server processing", Toast.LENGTH_SHORT).show();
                }

            } else {
                isPermission = true;
            }

        }

    }

    private void showRadioButtonDialog(final ArrayList<GetLinks> vList) {
        try {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_row);
            View btn_download = dialog.findViewById(R.id.btn_download);


            final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isQuality) {
                        downloadSelectedQuality();
                        dialog.dismiss();
                        isQuality = false;
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Select the Video Quality first.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // One button per link in list order, so a child's index in the group equals its vList
            // position.
            for (int i = 0; i < vList.size(); i++) {
                RadioButton rb = new RadioButton(this); // dynamically creating RadioButton and adding to RadioGroup.
                rb.setText(vList.get(i).getLabel());
                radioGroup.addView(rb);
            }

            dialog.show();
            radioGroup.check(0);
            // Dismissing by any route clears isQuality, so a reopened dialog needs a fresh choice.
            dialog.setOnDismissListener(new DialogDissmiss());
            radioGroup.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Maps the checked view id back to its child index, which becomes
                            // selected_index; for example checking the third button sets
                            // selected_index to 2.
                            int childCount = group.getChildCount();
                            for (int x = 0; x < childCount; x++) {
                                RadioButton btn = (RadioButton) group.getChildAt(x);
                                if (btn.getId() == checkedId) {
                                    selected_index = x;
                                    isQuality = true;
                                    url380 = vList.get(x).getLabel();
                                    btn.setChecked(true);
                                }
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "Sorry wait Server processing", Toast.LENGTH_SHORT).show();
        }
    }

    public ArrayList<GlobalLinks> getLinksPlz() {

        ArrayList<GlobalLinks> mList = new ArrayList<>();

        // Builds one GlobalLinks per entry; only labels containing "380p - mp4" fill its fields,
        // others are added empty.
        for (int i = 0; i < vList.size(); i++) {
            try {
                GlobalLinks links = new GlobalLinks();
                String label = vList.get(i).getLabel();
                String id = vList.get(i).getId();


                if (label.contains("380p - mp4")) {
                    links.setId_380(id);
                    links.setLabel_380(label);
                    url380 = vList.get(i).getId();


                }
                mList.add(links);
            } catch (Exception ex) {

                SwithchVimeoDialogue();
                Toast.makeText(this,"Sorry Server Down.!!!",Toast.LENGTH_SHORT).show();
                break;

            }
        }

        return mList;
    }

    /**
     * Copies id, title and thumbnail of each related video into a new Users; an exception stops
     * the loop and returns the partial list.
     */
    public ArrayList<Users> getVideosPlz() {

        ArrayList<Users> mList = new ArrayList<>();
        for (int i = 0; i < vList1.size(); i++) {
            try {

                Users users = new Users();
                users.setId(vList1.get(i).getId());
                users.setTitle(vList1.get(i).getTitle());
                users.setThumbnail_360_url(vList1.get(i).getThumbnail_360_url());
                mList.add(users);
            } catch (Exception ex) {
                SwithchVimeoDialogue();
                Toast.makeText(this,"Sorry Server Down.!!!",Toast.LENGTH_SHORT).show();
                break;
            }
        }

        return mList;
    }

    @Override
    public void onDestroy() {
        // Releases the player's web view before the activity is torn down.
        if (mVideoView != null)
            mVideoView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle to the player; onStop pauses it again like onPause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mVideoView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mVideoView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mVideoView.onPause();
        }
    }

    public void CreateDialoge() {
        // Assigns the shared static dialog, replacing any earlier one.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialoge);
        dialog.setTitle("Choose Quality!");
        ListView lv = dialog.findViewById(com.pesonal.adsdk.R.id.list_item);
        lv.setAdapter(new CustomListAdapter(this, generateItemsList(vList)));
        dialog.show();
    }

    private ArrayList<Item> generateItemsList(ArrayList<GetLinks> vList) {


        ArrayList<Item> items = new ArrayList<>();
        for (int i = 0; i < vList.size(); i++) {
            // Requires title of at least 15 characters; a shorter or null title throws here, which
            // startDownload turns into a toast.
            items.add(new Item(title.substring(0, 15) + "...", vList.get(i).getLabel()));
        }

        return items;
    }

    /**
     * Deferred download used after a permission grant.
     */
    class DelayedDownloadTask implements Runnable {
        @Override
        public void run() {
            downloadSelectedQuality();
        }
    }

    class SearchCallback implements Callback<Feed> {
        @Override
        public void onResponse(Call<Feed> call, Response<Feed> response) {
            // body() is null for non-2xx responses, which fail as a dropped request does.
            if (response.body() == null) {
                onFailure(call, new HttpException(response));
                return;
            }
            vList1 = response.body().getList();
            receiveList1 = getVideosPlz();
            adapter = new MyBookingsAdapter(MediaPlayerActivity.this, receiveList1);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void onFailure(Call<Feed> call, Throwable t) {

            SwithchVimeoDialogue();
            Toast.makeText(MediaPlayerActivity.this, "Sorry Server Down.!!!", Toast.LENGTH_LONG).show();
        }
    }

    class DownloadLinksCallback implements Callback<GetDownloadLinks> {
        @Override
        public void onResponse(Call<GetDownloadLinks> call, Response<GetDownloadLinks> response) {
            // A non-2xx response or a body without urls fails as a dropped request does.
            if (response.body() == null || response.body().getUrls() == null) {
                onFailure(call, new HttpException(response));
                return;
            }
            // The whole list is replaced, so selected_index from an earlier dialog now indexes
            // this list.
            vList = response.body().getUrls();


            title = response.body().getTitle();
            // getLinksPlz also sets url380 as a side effect.
            receiveList = getLinksPlz();
            progressBar.setVisibility(View.INVISIBLE);
            progress.dismiss();
            // Changing the button's icon and tint marks that download links are ready.
            fab.setImageResource(R.drawable.download_48_blue);
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(com.pesonal.adsdk.R.color.colorPrimaryDark)));


        }

        @Override
        public void onFailure(Call<GetDownloadLinks> call, Throwable t) {
            SwithchVimeoDialogue();
            Toast.makeText(MediaPlayerActivity.this, "Can't Download this due to server maintenance.!!!", Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.INVISIBLE);
            progress.dismiss();
        }
    }

    class DialogDissmiss implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {

            isQuality = false;
        }
    }

    class FabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Permission and quality choice happen only while a network connection exists.
            if (isOnline()) {

                askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE);
            } else {
                Toast.makeText(MediaPlayerActivity.this, "No Internet Connection!!!", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Offers another search screen after a failure; "Yes" starts SearchActivity then finishes,
     * "No" only finishes the current mActivity.
     */
    public static void SwithchVimeoDialogue() {


        new AlertDialog.Builder(mActivity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Downloading Server Down!")
                .setMessage("Please Switch Down Vimeo Search ")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(mActivity, SearchActivity.class));
                        mActivity.finish();
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                }).show();
    }
}
