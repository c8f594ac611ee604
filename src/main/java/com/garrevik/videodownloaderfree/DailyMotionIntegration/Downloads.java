/*
 * Lists video files found anywhere under external storage. onCreate shows the progress bar and
 * checks read permission. If it is granted, phoneData starts the scan right away. If not,
 * requestPermis asks for it under code 998, and onRequestPermissionsResult starts the scan once it
 * is granted. phoneData runs the recursive getInternalData off the UI thread, then hands the
 * result to PhoneMediaAdapter and hides the progress bar.
 */
package com.garrevik.videodownloaderfree.DailyMotionIntegration;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.garrevik.videodownloaderfree.DailyMotionIntegration.Adapters.PhoneMediaAdapter;

import java.io.File;
import java.util.ArrayList;

import toolwallet.hdvideodownlaoder.R;

public class Downloads extends AppCompatActivity{

    /**
     * Ties requestPermis to onRequestPermissionsResult. A result under any other code counts as
     * not granted.
     */
    private static final int PARAMS_CODE = 998;
    Toolbar toolbar;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Root of the scan, written on the background thread in phoneData.
     */
    File myDir;
    String[] items;
    /**
     * Files from the last completed scan, assigned only on the UI thread in onPostExecute.
     */
    ArrayList<File> myInternalData;
    RelativeLayout relativeLayout;
    PhoneMediaAdapter adapter;
    private ProgressBar progressBar;
    private AdListener adListener = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        progressBar=findViewById(R.id.p_bar);
        // Stays visible from here until a scan result has been set on the recycler view.
        progressBar.setVisibility(View.VISIBLE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(Downloads.this);
        recyclerView.setLayoutManager(layoutManager);

        // With read access already granted the scan starts immediately. Otherwise it starts from
        // onRequestPermissionsResult after the user grants access.
        if(hasPermissions()){
            phoneData();
        }
        else{
            requestPermis();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // For PARAMS_CODE the flag starts true and turns false at the first result that is not
        // granted. It then stays false, because the test also requires the flag. Example:
        // {GRANTED} gives true and {GRANTED, DENIED} gives false. An empty grantResults array
        // leaves it true.
        boolean permissionGranted = false;
        switch (requestCode) {
            case PARAMS_CODE:
                permissionGranted = true;
                for(int result : grantResults) {
                    if(permissionGranted && result == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    } else {
                        permissionGranted = false;
                    }
                }
                break;
        }

        if(permissionGranted) {
            phoneData();
        } else {
            // The toast appears only when the system reports that a rationale should be shown.
            // After a denial with no rationale, nothing is shown and the progress bar stays
            // visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(Downloads.this, "You have to give permission to use this feature. Thanks!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Fails on the first permission that is not granted. params holds only READ_EXTERNAL_STORAGE,
     * the same permission requestPermis asks for.
     */
    public boolean hasPermissions(){
        int res;
        String[]  params= new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
        for(String perms : params) {
            res = checkCallingOrSelfPermission(perms);
            if(res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermis() {
        String[] params = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
        // requestPermissions exists on Activity only from API 23, so below that no request is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(params, PARAMS_CODE);
        }
    }


    /**
     * Scans in the background, so the progress bar shows until the list is set on the UI thread.
     * Any exception shows a toast and leaves the progress bar visible.
     */
    public void phoneData(){
        // doInBackground runs off the UI thread and onPostExecute runs back on it, so only
        // onPostExecute touches views.
        new AsyncTask<Void, Void, ArrayList<File>>() {
            @Override
            protected ArrayList<File> doInBackground(Void... params) {
                try {
                    myDir = Environment.getExternalStorageDirectory();

                    return getInternalData(myDir);
                }
                catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<File> found) {
                // null means doInBackground caught an exception. An empty list is not null and
                // still gets an empty adapter, and the progress bar is hidden.
                if (found == null) {
                    Toast.makeText(Downloads.this, "Some Error Occurred. Restart App. Thanks!!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                myInternalData = found;

                adapter = new PhoneMediaAdapter(Downloads.this, myInternalData);
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    // Recursively collects video files from non-hidden directories
    private ArrayList<File> getInternalData(File myDir) {

        ArrayList<File> data=new ArrayList<>();

        // listFiles returns null for an unreadable directory or an I/O error, so such a directory
        // adds nothing instead of ending the scan.
        File[] files=myDir.listFiles();
        if (files == null) {
            return data;
        }
        for (File singleFile:files){

            // Only non-hidden directories are descended into. Everything else, hidden directories
            // included, goes through the name test.
            if (singleFile.isDirectory() && !singleFile.isHidden()){
                data.addAll(getInternalData(singleFile));
            }
            else {
                // Each test turns one upper-case extension into lower case before the endsWith
                // check, so all-lower and all-upper names match. Example: clip.MOV becomes
                // clip.mov and ends with .mov, while clip.mov matches as it is.
                if (singleFile.getName().replace(".MP4", ".mp4").endsWith(".mp4")
                        || singleFile.getName().replace(".AVI", ".avi").endsWith(".avi")
                        || singleFile.getName().replace(".FLV", ".flv").endsWith(".flv")
                        || singleFile.getName().replace(".MOV", ".mov").endsWith(".mov")
                        || singleFile.getName().replace(".WMV", ".wmv").endsWith(".wmv")
                        || singleFile.getName().replace(".WEBM", ".webm").endsWith(".webm")
                        || singleFile.getName().replace(".MKV", ".mkv").endsWith(".mkv")
                        || singleFile.getName().replace(".ASF", ".asf").endsWith(".asf")
                        || singleFile.getName().replace(".MPG", ".mpg").endsWith(".mpg")
                        || singleFile.getName().replace(".MPEG-4", ".mpeg-4").endsWith(".mpeg-4")
                        || singleFile.getName().replace(".H.264", ".h.264").endsWith(".h.264")
                        || singleFile.getName().replace(".MPEG", ".mpeg").endsWith(".mpeg")
                        ) {
                    data.add(singleFile);
                }
            }
        }
        return data;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
