/*
 * Application.onCreate runs once per process, before any activity, service or receiver starts, so
 * the push client is set up first.
 */
package com.renvelio.skipark.world;

import android.app.Application;

import com.renvelio.engine.RCatUrbanAirshipNotification;

/**
 * The game's application: the push client takes off when the app starts.
 */
public class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RCatUrbanAirshipNotification.onAppLaunch(this);
	}
}
