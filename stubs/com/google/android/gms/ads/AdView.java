// Stand-in for the ad service's banner view, which is not served here: it shows no ad and
// reports each load as done to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // Posted, so that a listener set right after this call hears of the load.
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.d();
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
