// Stand-in for the ad service's banner view: it shows no ad and reports each load as done.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * This stub extends View, while the real AdView is a ViewGroup.
 */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is dropped here. The real view keeps it and throws from loadAd if no size is set.
     */
    public void setAdSize(AdSize adSize) {
    }

    /**
     * The unit id is dropped here. The real view keeps it and throws from loadAd if none is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // Posted, for a listener set after this call.
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
