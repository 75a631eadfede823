/*
 * Turns each alarm-started intent into an ordered broadcast that carries the same extras. While
 * the activity sits between onResume and onPause, a static receiver registered at priority 2
 * aborts that broadcast, so receivers with lower priority do not get it.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class RCatNotificationService extends IntentService {

  public static final String BROADCAST = "com.renvelio.engine.RCatNotificationService.BROADCAST";
  
  public static void onPause( Activity activity )
  {
    activity.unregisterReceiver( onNotice );
  }

  public static void onResume( Activity activity )
  {    
    IntentFilter filter = new IntentFilter( RCatNotificationService.BROADCAST );
    // Priority 2 makes this receiver run before lower-priority receivers, which abortBroadcast
    // then cuts off.
    filter.setPriority( 2 );
    activity.registerReceiver( onNotice,filter );
  }	
  
  private static BroadcastReceiver onNotice = new BroadcastReceiver() {
    @Override
    public void onReceive( Context contex,Intent intent )
    {
      abortBroadcast();
    }
  };

  public RCatNotificationService() {
    super( "RCatNotificationService" );
  }

  @Override
  protected void onHandleIntent( Intent intent ) {
    Intent broadcastIntent = new Intent( BROADCAST );
    broadcastIntent.putExtras( intent.getExtras() );
    // Ordered delivery is what lets a higher-priority receiver call abortBroadcast.
    sendOrderedBroadcast( broadcastIntent,null );
  }

}
