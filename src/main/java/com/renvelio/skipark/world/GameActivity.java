/*
 * Hosts the game's GL view in a full-screen layout with a text field and a logo image on top, and
 * forwards activity lifecycle events to the engine's ad, analytics, notification, Facebook and
 * in-app purchase helpers. onCreate builds the layout only once the expansion file is delivered
 * and validated; otherwise it starts the download service and terminates the process. The pause,
 * resume, start, stop and destroy handlers check expansionFileDelivered first, because the views
 * exist only after initialize. The logo covers the game while paused and is hidden a second after
 * resume.
 */
package com.renvelio.skipark.world;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.sellato.android.discovery.ISellatoViewListener;
import com.renvelio.engine.RCatAdHelper;
import com.renvelio.engine.RCatAnalyticsHelper;
import com.renvelio.engine.RCatDownloaderGameActivity;
import com.renvelio.engine.RCatEditText;
import com.renvelio.engine.RCatFacebookHelper;
import com.renvelio.engine.RCatGLSurfaceView;
import com.renvelio.engine.RCatIAPHelper;
import com.renvelio.engine.RCatIAPHelperAmazon;
import com.renvelio.engine.RCatIAPHelperGooglePlay;
import com.renvelio.engine.RCatNotificationHelper;
import com.renvelio.engine.RCatPlatform;
import com.renvelio.engine.RCatRenderer;
import com.renvelio.engine.RCatSoundEngine;

import unnamed.banner_2;

/**
 * <h1>GameActivity</h1>
 * 
 * The main activity of this game.
 */

public class GameActivity extends RCatDownloaderGameActivity implements ISellatoViewListener {

	private ImageView logoImage;
	/**
	 * Set only in onCreate after validation; while false, mGLView and logoImage are still null.
	 */
	private boolean expansionFileDelivered = false;
	private RCatGLSurfaceView mGLView;

	
	
	static {
		// Both native libraries load when the class is first initialized, before any activity
		// method runs; a missing one fails with UnsatisfiedLinkError.
		System.loadLibrary("AmazonGamesJni");
		System.loadLibrary("game");
	}

	
	
	
	/**
	 * Hides the logo image of the game.
	 */
	private void hideLaunchImage() {
		// The logo stays over the game view for 1000 ms after the call before turning invisible.
		logoImage.postDelayed(new Runnable() {

			public void run() {
				logoImage.setVisibility(View.INVISIBLE);
			}
		}, 1000);

	}
	
	@Override
	public Object getIAPHelperWrapper() {
		    // Any other platform yields null, so no purchase helper is created there.
		    RCatPlatform.Platform platform = RCatPlatform.getPlaftorm();
		    if (platform == RCatPlatform.Platform.AMAZON) {
		        return new RCatIAPHelperAmazon();
		    }
		    else if (platform == RCatPlatform.Platform.GOOGLE_PLAY) {
		        return new RCatIAPHelperGooglePlay();
		    }
		    return null;
	}

	
	/**
	 * Initialises the game.
	 */
	void initialize() {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout layout = new FrameLayout(this);
		layout.setLayoutParams(layoutParams);

		mGLView = new RCatGLSurfaceView(this);

		if (mGLView.getId() == FrameLayout.NO_ID) {
			mGLView.setId(100);

		}
		layout.addView(mGLView);

		ViewGroup.LayoutParams textFieldParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// In a FrameLayout later children draw on top, so this text field lies over the GL view
		// and the logo, added last, covers both.
		RCatEditText textField = new RCatEditText(this);
		textField.setLayoutParams(textFieldParams);
		layout.addView(textField);

		mGLView.setRCatRenderer(new RCatRenderer());
		mGLView.setTextField(textField);

		logoImage = new ImageView(this);
		logoImage.setImageResource(R.drawable.logo);
		logoImage.setBackgroundColor(Color.WHITE);
		logoImage.setScaleType(ScaleType.CENTER);

		layout.addView(logoImage);
		setContentView(layout);

		// We only support landscape orientation for this app.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// Ad and sound setup happen only on the delivered path, after the content view is set.
		RCatAdHelper.onCreate(this);
		RCatSoundEngine.initSoundManager(this);

	}

	@Override
	protected void initializeDownloadUI() {

	}

	/**
	 * Always accepts the file, so delivery alone decides whether initialize runs.
	 */
	@Override
	protected boolean validateExpansionFile() {
		return true;
	}

	/**
	 * Passes activity results on to the Facebook helper.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		RCatFacebookHelper.onActivityResult(this, requestCode, resultCode, data);

	}

	@Override
	public void onAnimatedReady() {

	}

	@Override
	public void onBannerReady() {

	}

	/**
	 * Creates the activity and prepares the game layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// show the ad
        banner_2.showBanner(this);
		// Without the expansion file the download service is started and the process ends, so
		// initialize never runs and expansionFileDelivered stays false.
		super.onCreate(savedInstanceState);
		super.setAppName(getString(R.string.app_name));
		if (!expansionFileDelivered()) {
			startDownloadService();
			terminateProcess();
		} else {
			if (validateExpansionFile()) {
				expansionFileDelivered = true;
				initialize();
			}
		}
		// Runs on both branches, unlike the other helper setup.
		RCatFacebookHelper.onCreate(this, savedInstanceState);
		

	}

	@Override
	public void onCustomInterstitialReady() {

	}
	
	/**
	 * Control the process of tear down. Release the resources.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Helper teardown is skipped when the game was never initialized.
		if (expansionFileDelivered) {
			RCatIAPHelper.onDestroy(this);
			RCatFacebookHelper.onDestroy();
			
		}

	}
	
	/**
	 * Show the featured game when available
	 */
	@Override
	public void onFeaturedGamesReady() {
		RCatAdHelper.showFeaturedGames();
	}
	
	/**
	 * Show the interstitial when available
	 */
	@Override
	public void onInterstitialReady() {
		RCatAdHelper.showInterstitial();
		

	}

	/**
	 * Pauses the game view, ends the analytics session and shows the launch image.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (expansionFileDelivered) {
			mGLView.onPause();
			RCatAnalyticsHelper.onEndSession(this);
			RCatNotificationHelper.onPause(this);
			RCatFacebookHelper.onPause();
			// Shown on pause so the logo covers the view until the delayed hide after the next
			// resume.
			showLaunchImage(true);

		}

	}

	/**
	 * Starts the analytics session when the game is resumed.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		if (expansionFileDelivered) {

			mGLView.onResume();
			RCatAnalyticsHelper.onStartSession(this);
			RCatNotificationHelper.onResume(this);
			RCatAdHelper.onResume(this);
			RCatFacebookHelper.onResume();
			hideLaunchImage();

		}
	}

	/**
	 * Starts the mGLView when the activity starts
	 */
	@Override
	protected void onStart() {

		super.onStart();
		if (expansionFileDelivered) {
			mGLView.onStart();
			RCatIAPHelper.onStart(this);
			
		}
	}

	/**
	 * Controls the process of stop the game
	 */
	@Override
	protected void onStop() {

		super.onStop();
		if (expansionFileDelivered) {

			mGLView.onStop();		
			RCatIAPHelper.onStop(this);

			

		}

	}

	/**
	 * Show the launch image of the game according to the visibility parameter
	 */
	@Override
	public void showLaunchImage(boolean visible) {
		// Requires initialize to have run, since logoImage is created there.
		logoImage.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);

	}

}
