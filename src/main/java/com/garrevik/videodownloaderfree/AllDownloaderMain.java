/*
 * Hub screen that sends the user to one of five downloader screens. onCreate asks AppManage to
 * load interstitials and show a banner, wires each icon to a click handler, and requests any
 * storage permissions not yet granted. Dailymotion, WhatsApp and Facebook taps go straight to
 * show_INTERSTIAL. Vimeo and URL taps first show a loading dialog and wait 3000 ms on the shared
 * handler, then dismiss the dialog and call show_INTERSTIAL. In every case the destination starts
 * only inside AppManage's callbackCall, so navigation depends on AppManage invoking that callback.
 */
package com.garrevik.videodownloaderfree;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garrevik.videodownloaderfree.URlIntegration.UrlActivity;
import com.pesonal.adsdk.AppManage;

import java.util.ArrayList;
import java.util.List;

import toolwallet.hdvideodownlaoder.R;

public class AllDownloaderMain extends AppCompatActivity {

    /**
     * Starts empty and is set to a short key naming the chosen destination, just before that
     * screen is started.
     */
    String SelectedActivity = "";
    ImageView imgDaily, imgFb, imgVimeo, imgWhatsapp, imgUrl;
    /**
     * The loading dialog most recently built by opendialogexit. It is null until the first Vimeo
     * or URL tap, which is why onDestroy checks it before dismissing. Each such tap replaces it.
     */
    private Dialog dialog;
    /**
     * One handler shared by the Vimeo and URL taps, so a single removeCallbacksAndMessages(null)
     * clears every pending delayed start.
     */
    private final Handler handler = new Handler();


    /**
     * Requests only those of the write and read storage permissions that are still missing, under
     * request code 100. Example: write granted and read missing gives a one-element request. Both
     * granted gives an empty list, so request stays null and no system prompt appears.
     */
    private void getPermission() {

        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //Crearting the list of permissions to request

        List<String> listPermission = new ArrayList<>();

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Converting the list of arry permissions;
        String request[] = null;

        if (!listPermission.isEmpty()) {
            request = listPermission.toArray(new String[listPermission.size()]);
        }
        // The null and length checks guard the same case: with nothing missing, requestPermissions
        // is never called.
        if (request != null && request.length > 0) {
            ActivityCompat.requestPermissions(this, request, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_videos_chanals);
        // Clicks are delivered only after onCreate returns, so both AppManage calls run before any
        // click handler can reach show_INTERSTIAL.
        AppManage.getInstance(this).loadintertialads(this, AppManage.ADMOB_I1, AppManage.FACEBOOK_I1);
        AppManage.getInstance(this).show_BANNER(findViewById(R.id.banner), "", AppManage.FACEBOOK_B1);
        imgDaily = findViewById(R.id.img_daily);
        imgFb = findViewById(R.id.img_fb);
        imgVimeo = findViewById(R.id.img_vimeo);
        imgWhatsapp = findViewById(R.id.img_whatsapp);
        imgUrl = findViewById(R.id.img_url);

        imgDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Dailymotion screen opens only from callbackCall. ADMOB is passed here, as it
                // is for WhatsApp and Facebook, while Vimeo and URL pass FACEBOOK.
                AppManage.getInstance(AllDownloaderMain.this).show_INTERSTIAL(AllDownloaderMain.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        SelectedActivity = "dailymotion";
                        startActivity(new Intent(AllDownloaderMain.this, com.garrevik.videodownloaderfree.DailyMotionIntegration.MainActivity.class));
                    }
                }, AppManage.ADMOB);

            }
        });

        imgVimeo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog goes up first; the ad call and the screen start wait the 3000 ms
                // below.
                opendialogexit();
                // The Handler is created with the activity on the UI thread, so run() also executes
                // there and may touch the dialog and start activities. onDestroy drops it.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Dismisses whatever dialog the field holds when the delay ends, which is
                        // the one built for this tap unless opendialogexit ran again in between.
                        dialog.dismiss();
                        AppManage.getInstance(AllDownloaderMain.this).show_INTERSTIAL(AllDownloaderMain.this, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {
                                SelectedActivity = "vimeo";
                                startActivity(new Intent(AllDownloaderMain.this, com.garrevik.videodownloaderfree.VimeoIntegration.activities.SearchActivity.class));
                            }
                        }, AppManage.FACEBOOK);
                    }
                }, 3000);


            }
        });
        // Same delayed flow as Vimeo, ending at UrlActivity.
        imgUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                opendialogexit();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        AppManage.getInstance(AllDownloaderMain.this).show_INTERSTIAL(AllDownloaderMain.this, new AppManage.MyCallback() {
                            @Override
                            public void callbackCall() {
                                SelectedActivity = "url";
                                startActivity(new Intent(AllDownloaderMain.this, UrlActivity.class));
                            }
                        }, AppManage.FACEBOOK);
                    }
                }, 3000);


            }
        });

        // Immediate flow like Dailymotion, ending at WhatsappActivity.
        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManage.getInstance(AllDownloaderMain.this).show_INTERSTIAL(AllDownloaderMain.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        SelectedActivity = "whatsapp";
                        startActivity(new Intent(AllDownloaderMain.this, com.garrevik.videodownloaderfree.WhatappIntegration.WhatsappActivity.class));
                    }
                }, AppManage.ADMOB);
            }
        });

        // Immediate flow like Dailymotion, ending at FaceBookActivity.
        imgFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManage.getInstance(AllDownloaderMain.this).show_INTERSTIAL(AllDownloaderMain.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        SelectedActivity = "fb";
                        startActivity(new Intent(AllDownloaderMain.this, com.garrevik.videodownloaderfree.FBDownloaderIntegration.FaceBookActivity.class));
                    }
                }, AppManage.ADMOB);
            }
        });


        // getPermission runs only when at least one storage permission is missing. It then
        // rechecks each permission to build its own list.
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED
                || readPermission != PackageManager.PERMISSION_GRANTED) {
            getPermission();
        }


    }

    /**
     * Builds a new full-screen, title-less dialog over the ad_loading_dialog layout with a
     * transparent background, and stores it in the dialog field. Because setCancelable(false)
     * stops the back key from closing it, it stays up until the delayed runnable or onDestroy
     * dismisses it.
     */
    private void opendialogexit() {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.ad_loading_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


    }

    /**
     * Keeps the default back behavior, which finishes this hub screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A screen left during the 3000 ms takes its loading dialog and pending start with it.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }


}
