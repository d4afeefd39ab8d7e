/*
 * Logs banner ad events under the activity's tag: a load, a failed load with its error code, and
 * an opening; leaving the app and closing do nothing.
 */
package com.lannevo.useless;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class DebugAdListener extends AdListener {
    @Override
    public void onAdLoaded() {

        Log.e(MainActivity.TAG, "ad load ");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.e(MainActivity.TAG, "ad load fail code: " + errorCode);
    }

    @Override
    public void onAdOpened() {

        Log.e(MainActivity.TAG, "ad open ");
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClosed() {

    }
}
