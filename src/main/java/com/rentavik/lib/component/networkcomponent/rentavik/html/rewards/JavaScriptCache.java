package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;

import com.rentavik.lib.cache.CacheManager;
import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * This class provides classic Cache functionality and also encapsulates internal
 * resource masking logic (like a client will operate with a cache and will not
 * be aware how resources will come to it - from local machine/ internet ect...)
 *
 */
final class JavaScriptCache implements ICache<Void>, ServerConfigurationService.IServerConfigurable {
    private static final String TAG = "JavaScriptCache";
    private static final String UTF8 = "utf8";

    /**
     * Shared by every instance. Values are soft references, so the garbage collector may clear
     * them under memory pressure; a cleared entry then reads as a miss and the lookup falls back
     * to disc.
     */
    private static final Map<String, Reference <String>> CACHE = new HashMap<String, Reference<String>>();
    private static final String JAVA_SCRIPT_CACHE_DIR = "JavaScriptCache";

    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Single worker thread shared by all instances for loading resources.
     */
    private static volatile ExecutorService sWorkerQueue;
    private Context mContext;

    volatile IResourceListener mResourceListener;





    /**
     * The worker is created lazily and shared. After release() sets it to null, the next
     * constructor creates a fresh one. The listener is checked only after the worker exists, so a
     * null listener throws but still leaves a worker behind.
     */
    JavaScriptCache(Context context, IResourceListener listener) {
        mContext = context;

        if (null == sWorkerQueue) {
            sWorkerQueue = java.util.concurrent.Executors.newSingleThreadExecutor();
        }
        Utils.checkNotNull(listener, "Resource listener can not be null");
        mResourceListener = listener;
        CacheManager.registerCache(this);
        ServerConfigurationService.addRecipient(this);
    }

    /**
     * Try to find in disc cache a resource with given URL.
     *
     * @param key
     * @return
     */
    private String lookUpInDiscCache(String key) {
        // A cache released while its load runs has no context, and so no disc.
        Context context = mContext;
        if (context == null) return null;
        File cacheDir = context.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
        // The file name is the decimal hashCode of the URL and may be negative, e.g. "-1234567".
        // It must match the final name used in putToDiscCache.
        File cacheFile = new File(cacheDir, String.valueOf(key.hashCode()));
        return cacheFile.exists() ? readDiscCache(cacheFile) : null;
    }

    /**
     * Try to find in memory cache a resource with given URL.
     * @param key
     * @return
     */
    private static String lookUpInMemoryCache(String key) {
        Reference<String> ref = JavaScriptCache.CACHE.get(key);
        return (ref != null) ? ref.get() : null;
    }

    /**
     * Put resource URL and content to the memory cache
     *
     * @param key under which key we put
     * @param value what we put
     */
    private static void putInMemoryCache(String key, String value) {
        // Null or empty content is never stored, so a disc miss or a failed download is not
        // remembered as a hit.
        if (key != null && value != null && value.length() != 0) {
            CACHE.put(key, new SoftReference<String>(value));
        }
    }

    /**
     * Put resource content into disc cache for future reuse.
     *
     * @param url content source
     * @param jsString content of a file
     */
    private void putToDiscCache(String url, String jsString) {
        Context context = mContext;
        if (url == null || jsString == null || jsString.length() == 0 || context == null) return;
        File cacheDir = context.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
        String fileName = String.valueOf(url.hashCode());
        // Content is written under an "_" prefixed name and renamed afterwards, so
        // lookUpInDiscCache, which looks for the name without the prefix, only finds files that
        // were written without error.
        File cacheFile = new File(cacheDir, "_" + fileName);

        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(cacheFile), Charset.forName(UTF8)));
            bw.write(jsString);
            bw.close();
            renameFile(cacheDir, cacheFile, fileName);
        } catch (Exception e) {
            LOG.logError(TAG, "Can not write {0}  file to disc cache! Cause: {1}",
                    url, e.getMessage());
        } finally {
            Utils.closeStream(bw);
        }
    }

    /**
     * Read content of a file provided by jsFile parameter to string and
     * return it
     *
     * @param jsFile file with content
     * @return content of the file
     */
    private static String readDiscCache(File jsFile) {
        String resultString = null;
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = null;
        try {
            // flip() limits the buffer to the chars just read before toString(), and clear() makes
            // it reusable. Returns null if reading fails and "" for an empty file.
            CharBuffer buffer = CharBuffer.allocate(8192);
            isr = new InputStreamReader(
                    new FileInputStream(jsFile), Charset.forName(UTF8));
            while (isr.read(buffer) != -1) {
                buffer.flip();
                sb.append(buffer.toString());
                buffer.clear();
            }
            resultString = sb.toString();
        } catch (Exception e) {
            LOG.logError(TAG, "Cached js file {0} can not be read! Cause: {1}",
                    jsFile.getName(), e.getMessage());
        } finally {
            Utils.closeStream(isr);
        }
        return resultString;
    }


    private static void renameFile(File cacheDir, File tempCacheFile, String name) {
        tempCacheFile.renameTo(new File(cacheDir, name));
    }

    public void configure(Map<String, Object> config) {
    }

    public File getCacheDir() {
        return mContext.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
    }

    /**
     * Checks memory first, then disc. A disc hit is copied into memory.
     */
    String getFromCache(String url) {
        String bridgeScrpit = lookUpInMemoryCache(url);
        if (null == bridgeScrpit) {
            bridgeScrpit = lookUpInDiscCache(url);
            putInMemoryCache(url, bridgeScrpit);
        }
        return bridgeScrpit;
    }

    /**
     * Loads a resource in a worker thread.
     *
     * @param resourceId url of resource we're looking for.
     */
    public Void getResource(final String resourceId) {

        // Always returns null; the result arrives through the listener on the worker thread. Once
        // release() has run, the request is dropped and the listener is never called.
        if (sWorkerQueue != null) {

            sWorkerQueue.execute(new Runnable() {
                public void run() {
                    Utils.lowerCurrentThreadPriority();
                    String result = getFromCache(resourceId);
                    // An empty cached value is treated as a miss and downloaded again.
                    if (result == null || result.length() == 0){
                        LOG.logDebug(TAG, "{0} script not found in cache. Loading from internet...",
                                resourceId);
                        result = loadFromWeb(resourceId);
                    }
                    else {
                        LOG.logDebug(TAG, "{0} script found in cache",
                            resourceId);
                    }
                    // The listener may receive null when the download fails; putToCache ignores
                    // null.
                    putToCache(resourceId, result);
                    if (mResourceListener != null) {
                        mResourceListener.resourceLoaded(resourceId, result);
                    }
                }
            });
        }
        return null;
    }

    IResourceListener getResourceListener() {
        return this.mResourceListener;
    }

    public long getTtl() {
        return 0;
    }

    public boolean isConstantRecepient() {
        return false;
    }

    String loadFromWeb(String path) {
        String result = null;
        try {
            HttpResponse response = Utils.makeGetRequest(path);
            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            long length = entity.getContentLength();

            // getContentLength() is -1 when the length is unknown, so only a body declared as
            // zero-length is rejected.
            if (statusCode == HttpStatus.SC_OK && length != 0) {
                result = EntityUtils.toString(entity, UTF8);
            } else {
                LOG.logError(TAG, "Request to {0} has ended with return code {1} " +
                        "and content length {2}", path, statusCode, length);
            }
        } catch (Exception e) {
            LOG.logError(TAG, "Request to {0} was not completed! Cause: {1}", path, e.getMessage());
        }
        return result;
    }

    void putToCache(String url, String content) {
        putToDiscCache(url, content);
        putInMemoryCache(url, content);
    }

    public void release() {
        // the shared memory cache is kept; external references and the worker are released.
        mContext = null;
        mResourceListener = null;
        // shutdownNow interrupts a running load and discards queued ones for every instance,
        // because the worker is static.
        if (null != sWorkerQueue) {
            sWorkerQueue.shutdownNow();
        }
        sWorkerQueue = null;
        ServerConfigurationService.removeRecipient(this);
    }

    void setResourceListener(IResourceListener listener) {
        Utils.checkNotNull(listener, "Resource listener can not be null");
        mResourceListener = listener;
    }

    interface IResourceListener {
        void resourceLoaded(String url, String content);
    }
}
