/*
 * Keeps string key–value data on external storage, one file per access group and service id at
 * PATH/accessGroup/serviceId, each file holding a Bundle serialized with Parcel. The static
 * methods delegate to one shared instance. That instance caches the Bundle of the last service and
 * access group it loaded; reads come from this cache, and each write updates it and rewrites the
 * whole file. The remove methods delete files and reset the cached bundle.
 */
package com.renvelio.engine;

import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/** This class is Android version of KeyChain
 * 
 *
 */
public class RCatKeychainHelper 
	{
	// path to store data
	private static final String PATH = "/Android/data/com.renvelio.games/keychain/";
	// singleton instance
	private static RCatKeychainHelper instance = new RCatKeychainHelper();
	// last service bundle
	private Bundle mServiceBundle = null;
	// latest service id
	private String mServiceId = null;
	// latest access group
	private String mAccessGroup = null;
	
	/**
	 * Get stored user data for key.
	 * 
	 * @param key - key
	 * @param serviceId - service id
	 * @param accessGroup - access group
	 * @return stored data or null, if nothing's stored for key
	 */
	static String getStoredUserData(final String key, final String serviceId, final String accessGroup) 
		{
		return instance.getUserData(key, serviceId, accessGroup);
		}

	/**
	 * Store data for key.
	 * 
	 * @param key - key
	 * @param data - data
	 * @param serviceId - service id
	 * @param accessGroup - access group
	 * @return true, if succeeded, otherwise false
	 */
	static boolean storeUserData(final String key, final String data, final String serviceId, final String accessGroup) 
		{
		return instance.setUserData(key, data, serviceId, accessGroup);
		}
	
	/**
	 * Clean all storage.
	 */
	static void removeAllItems() 
		{
		try 
			{
			File path = new File(Environment.getExternalStorageDirectory() + PATH);
			// File.delete fails on a non-empty directory, so each group folder can only be removed
			// once its files are gone; the PATH folder itself is kept.
			if(path.isDirectory()) 
				{
			    String[] childrens = path.list();
			    for(int i = 0; i < childrens.length; i++) 
			    	{
			        // Each child is an access group's folder, emptied of its service files first.
			        File group = new File(path, childrens[i]);
			        String[] services = group.isDirectory() ? group.list() : new String[0];
			        for(int j = 0; j < services.length; j++) 
			        	{
			        	new File(group, services[j]).delete();
			        	}
			        group.delete();
			    	}
			    }
			// the cached bundle was removed with its file
			instance.mServiceBundle = new Bundle();
			} 
		catch(Exception e) 
			{
			e.printStackTrace();
			}
	    }

	/**
	 * Clean storage for exact service and access group.
	 * 
	 * @param serviceId - service id
	 * @param accessGroup - access group
	 */
	static void removeAllItemsForService(final String serviceId, final String accessGroup) 
		{
		// Only the one service file is deleted; its group folder stays, even if it is now empty.
		String path = instance.getPath(serviceId, accessGroup);
		File file = new File(path);
		if(file.exists()) 
			{		
			file.delete();
			}
		// the cached bundle of this service goes with its file
		if(TextUtils.equals(instance.mServiceId, serviceId) && TextUtils.equals(instance.mAccessGroup, accessGroup))
			instance.mServiceBundle = new Bundle();
		}
	
    /**
     * Get full file path for service id and access group.
     * 
     * @param serviceId - service id
     * @param accessGroup - access group
     * @return full file path
     */
    String getPath(final String serviceId, final String accessGroup) 
        {
        // For access group g and service s this gives the external storage root, then PATH, then
        // g/s. saveService calls it with an empty serviceId to get the group folder path, which
        // then ends in a slash.
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(PATH).append(accessGroup);
        
        return sb.append("/").append(serviceId).toString();
        }

    
    /**
     * Get service bundle for exact service id and access group.
     * Try to load from file system, if not in cache.
     * 
     * @param serviceId - service id
     * @param accessGroup - access group
     * @return data bundle
     */
    Bundle getService(final String serviceId, final String accessGroup) 
    	{
		// The cache holds one service at a time, and asking for another replaces it with a fresh
		// load from its file. A null from loadService is cached as well.
		if(mAccessGroup != accessGroup || mServiceId != serviceId) 
			{
			mServiceBundle = loadService(serviceId, accessGroup);
			mServiceId = serviceId;
			mAccessGroup = accessGroup;
			}
		
		return mServiceBundle;
    	}
    
    /**
     * Read data from file system by key or return data from cache.
     * 
     * @param key - key
     * @param serviceId - service id
     * @param accessGroup - access group
     * @return stored data
     */
    String getUserData(final String key, final String serviceId, final String accessGroup) 
        {
		// Without mounted storage this returns an empty string, unlike the null returned for a
		// missing key.
		if(!RCatPlatform.isSdCardMounted())
			return "";

		Bundle bundle = getService(serviceId, accessGroup);
		// A null bundle means the file could not be read; it is reported the same as a missing
		// key.
		return (bundle != null) ? bundle.getString(key) : null;
        }

    
    /**
     * Load data bundle from file system.
     * 
     * @param serviceId - service id
     * @param accessGroup - access group
     * @return data bundle, or null if the stored file can't be read
     */
    Bundle loadService(final String serviceId, final String accessGroup) 
        {
		// A missing file yields an empty Bundle, so a new service starts with no keys; only a read
		// or parse failure yields null.
		Bundle bundle = new Bundle();
		
		try 
			{
			String path = getPath(serviceId, accessGroup);
	        File file = new File(path);
	        if(file.exists()) 
	        	{
	        	byte[] data = RCatIOUtil.readFile(file);
	        	
	            Parcel parcel = Parcel.obtain();
	            parcel.unmarshall(data, 0, data.length);
	            // unmarshall leaves the read position at the end, so it is reset to 0 before the
	            // Bundle reads from the parcel.
	            parcel.setDataPosition(0);

	        	bundle.readFromParcel(parcel);
	        	parcel.recycle();
	        	}
			} 
		catch(Exception e) 
			{
			e.printStackTrace();
			bundle = null;
			}
		
		return bundle;
        }
    
    /**
     * Save data bundle for service and access group into file system.
     * 
     * @param serviceId - service id
     * @param accessGroup - access group
     * @param bundle - data bundle
     * @return true, if succeeded, otherwise false
     */
    boolean saveService(final String serviceId, final String accessGroup, final Bundle bundle) 
        {
    	boolean result = false;
        try 
        	{
            String path = getPath(serviceId, accessGroup);
            // The group folder is created only when the file is missing; mkdirs also creates PATH
            // if needed.
            if(!RCatIOUtil.isFileExist(path)) 
            	{
            	File folder = new File(getPath("", accessGroup));
            	folder.mkdirs();
            	}
            
            File file = new File(path);
            // FileOutputStream truncates the existing file, so the full bundle is written each
            // time rather than just the changed key.
            FileOutputStream fs = new FileOutputStream(file);
            
            Parcel parcel = Parcel.obtain();
            bundle.writeToParcel(parcel, 0);


            // The bytes come from Parcel.marshall, the same format loadService reads back with
            // unmarshall.
            fs.write(parcel.marshall());
            parcel.recycle();
            fs.flush();
            fs.close();
            result = true;
        	}
        catch(Exception e)
        	{
            e.printStackTrace();
        	}

        return result;
        }

    /**
     * Save data for key for service and access group.
     * 
     * @param key - key
     * @param data - data
     * @param serviceId - service id
     * @param accessGroup - access group
     * @return true, if succeeded, otherwise false
     */
    boolean setUserData(final String key, final String data, final String serviceId, final String accessGroup) 
        {
        boolean result = false;

		if(!RCatPlatform.isSdCardMounted())
			return result;
		
		Bundle bundle = getService(serviceId, accessGroup);
		// A bundle that failed to load is not overwritten, so an unreadable file is never replaced
		// by one holding only the new key.
		if(bundle == null)
			return result;
		// The key is set in the cached bundle before saving, so the cache keeps the new value even
		// if saveService then fails.
		bundle.putString(key, data);
		result = saveService(serviceId, accessGroup, bundle);

		return result;
        }
	}
