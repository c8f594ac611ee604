// Stand-in for the ad SDK's AppManage, which no registry serves: it loads and shows no ad, and an
// interstitial's callback runs at once, as when no ad is to be had.
package com.pesonal.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class AppManage {

    public static final String ADMOB = "admob";
    public static final String FACEBOOK = "facebook";
    public static final String ADMOB_I1 = "admob_interstitial_1";
    public static final String FACEBOOK_I1 = "facebook_interstitial_1";
    public static final String FACEBOOK_B1 = "facebook_banner_1";

    private static AppManage instance;

    public interface MyCallback {
        void callbackCall();
    }

    public static AppManage getInstance(Context context) {
        if (instance == null) {
            instance = new AppManage();
        }
        return instance;
    }

    public void loadintertialads(Activity activity, String admobId, String facebookId) {
    }

    public void show_BANNER(ViewGroup banner, String admobId, String facebookId) {
    }

    public void show_INTERSTIAL(Activity activity, MyCallback callback, String network) {
        callback.callbackCall();
    }
}
