package com.blogspot.solveno.freethedummy;

/**
 * Services of the Android host, handed in through Globales.androidInterface. Every caller checks
 * it for null, so a host without them sets nothing.
 */
public interface AndroidInterface {
    public void openAppInGooglePlay();
    public void openDeveloperAppsInGooglePlay(String autor);
    public void showInterstitialAd();
}
