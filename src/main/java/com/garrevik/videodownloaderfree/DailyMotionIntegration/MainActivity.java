/*
 * Searches the Dailymotion API from the toolbar search view and lists the results. On submit, if a
 * network is available, it hides the mainBG view and calls searchVideo, which enqueues a Retrofit
 * request through Global_Interface. SearchCallback stores the returned list in vList and copies it
 * through getVideosPlz into receiveList. It then sets MyBookingsAdapter on the recycler view and
 * writes id 1 into the "save" preferences. Back press shows a loading dialog, waits 3000 ms, then
 * shows an interstitial whose callback starts AllDownloaderMain.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevik.videodownloaderfree.AllDownloaderMain;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Adapters.MyBookingsAdapter;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Interface.Global_Interface;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.Feed;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Pojo.Users;
import com.pesonal.adsdk.AppManage;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import toolwallet.hdvideodownlaoder.R;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    DownloadManager downloadManager;
    RecyclerView recyclerView;
    SearchView searchView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * receiveList holds the copies built from vList and backs the adapter.
     */
    ArrayList<Users> receiveList;
    /**
     * Raw results of the last search, replaced on each successful response.
     */
    ArrayList<Users> vList;
    ProgressBar progressBar;
    MyBookingsAdapter adapter;
    /**
     * Passed to every searchVideo call as its count argument.
     */
    int limit;
    /**
     * The three names match the three getters that getVideosPlz copies from each result.
     */
    String fields;
    private Dialog dialog;
    /**
     * Runs the delayed back-press navigation on the UI thread and is cleared in onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressBar=findViewById(R.id.progressBar);
        // Hidden until a request starts. Each callback path hides it again.
        progressBar.setVisibility(View.INVISIBLE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        limit=100;
        fields="thumbnail_360_url,id,title";

        vList=new ArrayList<>();
        receiveList=new ArrayList<>();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(MainActivity.this);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        // Final so the listener below can collapse this item after a submit.
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Offline submits only show a toast and leave the current list unchanged.
                if(isOnline()){
                    if (query.trim().isEmpty()){
                        Toast.makeText(MainActivity.this, "Enter something to search!!!", Toast.LENGTH_SHORT).show();
                    }

                    findViewById(R.id.mainBG).setVisibility(View.GONE);

                    searchVideo(query, limit, fields);

                    // Iconifying and collapsing close the search box so the results list is
                    // visible.
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    myActionMenuItem.collapseActionView();


                }else{
                    Toast.makeText(MainActivity.this, "No Network Connection!!!", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the default submit handling to the SearchView as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return true;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline. A
        // network that is still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }



    /**
     * Shows the progress bar and builds a Retrofit client on the Dailymotion base URL with a Gson
     * converter. A new Retrofit and OkHttpClient are built on every call. enqueue returns at once,
     * and SearchCallback receives the result.
     */
    private void searchVideo(String query, int limit, String fields) {

        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit=new Retrofit.Builder().baseUrl("https://api.dailymotion.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().build())
                .build();
        Global_Interface global_interface=retrofit.create(Global_Interface.class);
        global_interface.searchVideo(query, limit, fields).enqueue(new SearchCallback());
    }

    /**
     * Same request setup as searchVideo, but it calls alllist and hands the result to
     * AllVideosCallback.
     */
    private void alldata() {

        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit=new Retrofit.Builder().baseUrl("https://api.dailymotion.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().build())
                .build();
        Global_Interface global_interface=retrofit.create(Global_Interface.class);
        global_interface.alllist().enqueue(new AllVideosCallback());
    }


    /**
     * Builds one new Users per vList entry with id, title and thumbnail. An entry that can't be
     * read is skipped with a toast, so the result may be shorter than vList.
     */
    public ArrayList<Users> getVideosPlz() {
        ArrayList<Users> arrayList=new ArrayList<>();
        Users users;
        int i=0;
        while (i<vList.size()){
            try {
                users=new Users();
                users.setId(vList.get(i).getId());
                users.setTitle(vList.get(i).getTitle());
                users.setThumbnail_360_url(vList.get(i).getThumbnail_360_url());

                arrayList.add(users);
            }
            catch (Exception e){
                // Shows one toast per entry that throws, so several bad entries queue several
                // toasts.
                Toast.makeText(MainActivity.this, "Sorry Server Down. Try again!!!", Toast.LENGTH_SHORT).show();
            }
            i++;
        }
        return arrayList;
    }


    @Override
    public void onDestroy() {
        // A screen left during the 3000 ms takes its loading dialog and pending start with it.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * super is not called, so back never finishes this screen directly. The non-cancelable dialog
     * also swallows further back presses during the wait.
     */
    @Override
    public void onBackPressed() {

        opendialogexit();
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog.dismiss();
                AppManage.getInstance(MainActivity.this).show_INTERSTIAL(MainActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // Starts a new AllDownloaderMain on top. This activity is not finished
                        // here.
                        startActivity(new Intent(MainActivity.this, AllDownloaderMain.class));
                    }
                }, AppManage.FACEBOOK);
            }
        }, 3000);
    }

    /**
     * Same dialog as the hub's opendialogexit: full screen, transparent, and not closable with
     * back. It is stored in the dialog field for the runnable and onDestroy.
     */
    private void opendialogexit() {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.ad_loading_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


    }


    /**
     * Logs each returned id and hides the progress bar. The list is not shown on screen.
     */
    class AllVideosCallback implements Callback<Feed> {
        @Override
        public void onResponse(Call<Feed> call, Response<Feed> response) {
            Log.d("MainActivity", "On Response: Server response"+response.toString());
            // Retrofit gives a null body for non-2xx responses, so those take this error path.
            // Network and parsing errors go to onFailure instead.
            if (response.body() == null) {
                Toast.makeText(MainActivity.this, "Sorry Server Down. Try again!!!", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            Log.d("MainActivity", "On Response: Received Information"+response.body().toString());
            ArrayList<Users> list=response.body().getList();
            for (int i=0; i<list.size(); i++){
                Log.d("MainActivity", "Mil gya: \n"+list.get(i).getId()+"\n");
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailure(Call<Feed> call, Throwable t) {
            Toast.makeText(MainActivity.this, "Sorry Server Down. Try again!!!", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On Android, Retrofit delivers these callbacks on the main thread, which is why they set
     * views and the adapter directly.
     */
    class SearchCallback implements Callback<Feed>{
        @Override
        public void onResponse(Call<Feed> call, Response<Feed> response) {
            Log.d("MainActivity", "On Response: Server response"+response.toString());
            if (response.body() == null) {
                Toast.makeText(MainActivity.this, "Sorry Server Down. Try again!!!", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            // getVideosPlz reads this field, so it must be assigned before that call.
            vList=response.body().getList();
            Log.e("vList", "vList"+vList);

            receiveList = getVideosPlz();
            adapter = new MyBookingsAdapter(MainActivity.this, receiveList);
            recyclerView.setAdapter(adapter);
            SharedPreferences settings=getSharedPreferences("save", MODE_PRIVATE);
            SharedPreferences.Editor e=settings.edit();
            e.putInt("id", 1);
            // commit writes the preference synchronously before returning, unlike apply.
            e.commit();


            for (int i = 0; i<receiveList.size(); i++){
                Log.d("MainActivity", "Mil gya Shukr: \n"+receiveList.get(i).getId()+"\nTitle="+receiveList.get(i).getTitle()+"\n");
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailure(Call<Feed> call, Throwable t) {
            Toast.makeText(MainActivity.this, "Sorry Server Down. Try again!!!", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
