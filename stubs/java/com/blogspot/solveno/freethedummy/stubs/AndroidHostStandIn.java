package com.blogspot.solveno.freethedummy.stubs;

import com.blogspot.solveno.freethedummy.AndroidInterface;
import com.blogspot.solveno.freethedummy.Globales;
import com.blogspot.solveno.freethedummy.desktop.DesktopLauncher;

/**
 * STAND-IN for the Android host's services (its store pages and interstitial ads), which a desktop
 * has not got. It opens nothing and shows no ad: it reports on standard output what it was asked.
 * main() hands it to the game and starts the desktop launcher.
 */
public class AndroidHostStandIn implements AndroidInterface {

	@Override
	public void openAppInGooglePlay() {
		System.out.println("[android host] store page: market://details?id=" + Globales.class.getPackage().getName());
	}

	@Override
	public void openDeveloperAppsInGooglePlay(String autor) {
		System.out.println("[android host] developer's apps: market://search?q=pub:" + autor);
	}

	@Override
	public void showInterstitialAd() {
		System.out.println("[android host] interstitial ad shown");
	}

	public static void main(String[] args) {
		Globales.androidInterface = new AndroidHostStandIn();
		DesktopLauncher.main(args);
	}
}
