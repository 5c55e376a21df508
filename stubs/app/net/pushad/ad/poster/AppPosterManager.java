/*
 * Stand-in for the ad poster service's manager, which is not in this repository: the app only
 * creates it. It shows no ads and calls no server.
 */
package net.pushad.ad.poster;

import android.app.Activity;

public class AppPosterManager {

	public AppPosterManager(Activity activity) {
	}
}
