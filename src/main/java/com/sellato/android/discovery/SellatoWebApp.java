/*
 * Builds JavaScript URLs for a sellato script object and passes each one to loadUrl. initWebApp
 * sends device settings through sellato.init and switches the state to Ready. View change requests
 * made before Ready are dropped, not stored, and stored preparation commands run only when
 * processJavascriptCommandLog is called. Static fields of SellatoView supply the activity, the
 * view handler and the target view.
 */
package com.sellato.android.discovery;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends JavaScript calls into SellatoView.instance on the current activity's UI thread.
 * View-preparation commands issued before the state is Ready are queued and replayed later.
 */
public class SellatoWebApp {

	public enum SellatoWebState {
		Initializing,
		Ready
	}
	
	/**
	 * Prefixes used to recognise kinds of URL; toString returns the prefix rather than the
	 * constant name.
	 */
	public enum SellatoUrlPrefix {
		Sellato,
		Youtube,
		Generic;
		
		public String toString() {
			String prefix = null;
			switch (this) {
				case Sellato:
					prefix = "sellato://";
					break;
				case Youtube:
					prefix = "http://www.youtube";
					break;
				case Generic:
					prefix = "http://";
					break;
			}
			
			return prefix;
		}
	}

	public enum SellatoUrlCommand {
		changeFrame,
		loadComplete,
		scalingFactor
	}

	/**
	 * Created on the first push; after a replay it is cleared but kept.
	 */
	private ArrayList<String> _javascriptCommandLog = null;
	private String _logMessages = "Welcome to SellatoLog v0.001b\n\n";
	private SellatoWebState _webState = SellatoWebState.Initializing;
	
	public void addLogMessage(String msg, int type, String source) {
	}
	
	/**
	 * Returns null when commandName or viewType is null. Otherwise it builds
	 * sellato.<commandName>('<viewType>'[, <data JSON>]); and leaves out the data argument when
	 * data is null.
	 */
	private String createViewCommand(String commandName, SellatoViewType viewType, JSONObject data) {
		String command = null;
		if (commandName != null && viewType != null) {
			command = "sellato." + commandName + "('" + viewType.toString() + "'";
			String dataString = null;
			
			if (data != null) {
				dataString = data.toString();
			}
			
			if (dataString != null) {
				command += ", " + dataString;
			}
			
			command += ");";
		}
		
		return command;
	}
	
	public String getLogMessages() {
		return _logMessages;
	}
	
	public SellatoWebState getWebState() {
		return _webState;
	}
	
	private void pushToJavascriptCommandLog(String command) {
		if (_javascriptCommandLog == null) {
			_javascriptCommandLog = new ArrayList<String>();
		}
		
		_javascriptCommandLog.add(command);
	}
	
	public void initWebApp(SellatoView view) {
		String deviceForm = "phone";
        String deviceId = "UNKNOWN";

        if (view != null) {
        	View rootView = null;
        	// An area in pixels: 470*940 = 441,800. It is compared with the measured width*height
        	// of the content view.
        	int minimumTabletArea = 470*940;
        	int contentArea = 0;
    		
            if(SellatoView.framehandler != null && SellatoView.framehandler.getCurrentActivity() != null) {
                rootView = SellatoView.framehandler.getCurrentActivity().findViewById(android.R.id.content);
            }
            
            if(rootView != null) {
            	// Measured size is zero before layout, so an unmeasured view counts as a phone.
            	contentArea = rootView.getMeasuredWidth()*rootView.getMeasuredHeight();
            }
            else {
            	// Without a root view, a fixed area of 320*470 = 150,400 is assumed, which is
            	// below the threshold, so the form stays phone.
            	contentArea = 320*470;
            }
            
            if(contentArea > minimumTabletArea) {
                deviceForm = "tablet";
            }
            
            deviceId = SellatoUtils.getDeviceId(view.getRootView().getContext());
        }
        
        JSONObject viewSettings = new JSONObject();
        
        try {
        	viewSettings.put("apiVersion", 4);
            viewSettings.put("deviceId", deviceId);
            viewSettings.put("appId", SellatoProperties.SELLATO_APPLICATION_ID);
            viewSettings.put("deviceType", Build.MODEL);
            viewSettings.put("manufacturer", Build.MANUFACTURER);
            viewSettings.put("deviceSdkVersion", "" + Build.VERSION.SDK_INT);
            viewSettings.put("deviceForm", deviceForm);
            viewSettings.put("platform", "android");
        }
        catch (JSONException ex) {
        	// A JSON failure is only logged; init still runs with whatever keys were already
        	// added.
        	Log.e("Sellato", "Error while creating settings JSON: " + ex.getMessage());
        }
        
        String url = "javascript:sellato.init(" + viewSettings.toString() + ");";
        loadUrl(url);
        
        // The state becomes Ready as soon as init is posted, without waiting for the script to
        // run; queued commands are not replayed here, so processJavascriptCommandLog has to be
        // called separately.
        _webState = SellatoWebState.Ready;
	}
	
	public boolean loadUrl(String url) {
		boolean loadSuccessful = false;
		
		// Returns false and sends nothing when there is no current activity; true means only that
		// the call was posted, not that it ran.
		if(SellatoView.framehandler.getCurrentActivity() != null) {
			SellatoView.framehandler.getCurrentActivity().runOnUiThread(new SellatoViewLoadUrlRunner(url));
			loadSuccessful = true;
		}
		
		return loadSuccessful;
	}
	
	public void processJavascriptCommandLog() {
		if (_javascriptCommandLog != null) {
			Iterator<String> iterator = _javascriptCommandLog.iterator();
			
			while (iterator.hasNext()) {
				// Each entry is posted in queue order with the javascript: prefix added, because
				// stored commands lack it.
				loadUrl("javascript:" + iterator.next());
			}
			
			// Cleared, so a second call replays nothing.
			_javascriptCommandLog.clear();
			
		}
	}

	public void reportFrameTransitionDone(SellatoFrameType newFrame) {
    	if(newFrame != null) {
    		String url = "javascript:sellato.frameTransitionComplete('" + newFrame.toString() + "');";
    		loadUrl(url);
    	}
	}
	
	public void reportHardwareKeyPressed(String keyName) {
    	// keyName is inserted between single quotes exactly as given.
    	String url = "javascript:sellato.hardwareKeyPressed('" + keyName + "');";
    	loadUrl(url);
	}
	
	public void requestViewChange(SellatoViewType type) {
		requestViewChange(type, null);
	}
	
	public void requestViewChange(SellatoViewType viewType, JSONObject viewData) {
		// Requests made before Ready are ignored, not queued.
		if (viewType != null && getWebState() == SellatoWebState.Ready) {
			String javascriptUrl = "javascript: " + createViewCommand("requestView", viewType, viewData);
			loadUrl(javascriptUrl);
		}
	}
	
	public void requestViewPreparation(SellatoViewType viewType) {
		requestViewPreparation(viewType, null);
	}
	
	public void requestViewPreparation(SellatoViewType viewType, JSONObject data) {
		if (viewType != null) {
			Log.d("Sellato", "requestViewPreparation started: " + viewType.toString() + ", " + SellatoView.viewhandler.getViewModeState(viewType).toString());
			String javascriptCommand = createViewCommand("prepareView", viewType, data);
			
			// Before Ready, the command is stored without the javascript: prefix for later replay.
			if (getWebState() == SellatoWebState.Ready) {
				loadUrl("javascript:" + javascriptCommand);
			}
			else {
				Log.d("Sellato", "Pushing to javascript command log");
				pushToJavascriptCommandLog(javascriptCommand);				
			}
		}
	}
	
	private class SellatoViewLoadUrlRunner implements Runnable {
		private String _url = null;
		
		public SellatoViewLoadUrlRunner(String url) {
			_url = url;
		}
		
		public void run() {
			// The target view is read when the runnable executes, not when it is posted, and a
			// null view makes it do nothing.
			if(SellatoView.instance != null)
				SellatoView.instance.loadUrl(_url);
		}
	}
}
