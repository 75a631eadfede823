package unnamed;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad banner SDK: no ad service can be reached here, so showing the banner only
 * logs the activity it was asked for.
 */
public class banner_2 {

	public static void showBanner(Activity activity) {
		Log.i("banner_2", "showBanner: " + activity.getLocalClassName());
	}
}
