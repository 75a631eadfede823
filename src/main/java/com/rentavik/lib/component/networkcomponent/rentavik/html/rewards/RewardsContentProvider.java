package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;

import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.util.LoggerExt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RewardsContentProvider {

	///
	/// P R I V A T E   F I E L D S
	///

	private static final LoggerExt LOG = LoggerExt.getInstance();

	private static final String TAG = "RewardsContentProvider";

	private static final String BRIDGE_PATH = "https://cdn.example/lib/pd/rewards_bridge_android_v1.js";
	private static final String SCRIPT_TAG =
		"<script src=\"" + BRIDGE_PATH + "\" type=\"text/javascript\"></script>";
	/**
	 * Matches an opening tag with "head" in it. The class excludes '<' and '/', so "</head>" does
	 * not match. "<head>" and "<HEAD lang='en'>" do.
	 */
	private static final Pattern HEAD_TAG_PATTERN = Pattern.compile("<[\\s\\S&&[^</]]*?head.*?>", Pattern.CASE_INSENSITIVE);
	private static final Pattern BODY_TAG_PATTERN = Pattern.compile("<[\\s\\S&&[^</]]*?body.*?>", Pattern.CASE_INSENSITIVE);

	private ICache<Void> mJavascriptCache;
	private Context mCurrentContext;
	private JavaScriptCache.IResourceListener mResourceListener;


	///
	/// C O N S T R U C T O R   A N D   I N I T I A L I Z A T I O N
	///
	
    /**
     * @param context context used to create the JS cache
     * @param resourceListener listener notified when the bridge script is loaded
     */
	RewardsContentProvider(Context context, JavaScriptCache.IResourceListener resourceListener){
		mCurrentContext = context;
		mResourceListener = resourceListener;
	}
	
	
	///
	/// M E T H O D S
	///

	void destroy(){
		// After destroy the context and listener are null, so a later loadRewardsBridge fails the
		// listener check in JavaScriptCache.
		if(mJavascriptCache != null)
			mJavascriptCache.release();
		
		mJavascriptCache = null;
        mCurrentContext = null;
        mResourceListener = null;
	}
	
	void loadRewardsBridge(String url){
		// The cache is created on first use, not in the constructor.
		if(null == mJavascriptCache)
			mJavascriptCache = new JavaScriptCache(mCurrentContext, mResourceListener);
		mJavascriptCache.getResource(url);
	}

    /**
	 * Inserts the rewards bridge script tag into the given markup, adding
	 * head or html wrappers when they are missing.
	 *
	 * @deprecated
     */
	@Deprecated
	String prepareWrappedContent(String rewardsMarkup) {

        StringBuilder sb = new StringBuilder(rewardsMarkup);
        Matcher matcher = HEAD_TAG_PATTERN.matcher(rewardsMarkup);

        if (matcher.find()) {     // head tag exists
            // The script goes right after the opening head tag, so it loads before any other head
            // content.
            sb.insert(matcher.end(), SCRIPT_TAG);
        } else {                  // head tag not exists

            LOG.logInfo(TAG, "Rewards page doesn't have a head tag. Wrapping...");
            // The matcher is reset, so find() looks for body from the beginning of the input.
            matcher.usePattern(BODY_TAG_PATTERN).reset();
            if (matcher.find()) {
                // A head block is inserted just before the body tag.
                sb.insert(matcher.start(), "<head><meta name='viewport' content='user-scalable=no initial-scale=1.0' />" + 
                		"<script src=\"" + BRIDGE_PATH + "\" type=\"text/javascript\">" + 
                		"</script></head>");
            } else {
                LOG.logInfo(TAG, "Rewards page has neither head nor body tag. Wrapping...");
                // Markup with neither tag is wrapped whole in html, head and body.
                sb.insert(0, "<html><head><meta name='viewport' content='user-scalable=no initial-scale=1.0' />" + 
                		"<script src=\"" + BRIDGE_PATH + "\" type=\"text/javascript\">" + 
                		"</script></head><body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\"><div align=\"center\">");
                sb.append("</body></html>");
            }
        }
        return sb.toString();
    }
}
