/*
 * Keeps a static product catalog shared by all instances, and a per-instance count of owned items
 * keyed by item id. The catalog is loaded from plist or JSON bytes, and the whole array is
 * replaced only after a parse succeeds. Owned counts are rebuilt from RCatPurchaseDatabase on a
 * new thread, and the map is then swapped in through RCatGameActivity.runToMainThread. Expected
 * order: the constructor opens the database, initCatalog loads the catalog and starts a refresh,
 * consume and purchase calls change the counts, and onDestroy closes the database.
 */
package com.renvelio.engine;

import android.database.Cursor;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.renvelio.engine.RCatProductData.ProductType;
import com.renvelio.engine.RCatProductData.RCatConsumableProductInfo;
import com.renvelio.engine.RCatProductData.RCatItemInfo;
import com.renvelio.engine.RCatProductData.RCatProductInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class RCatProductsInfo {

  private final static String TAG = "RCatProductsInfo";
  private static final String TITLE = "Title";
  private static final String PRICE = "Price";
  private static final String COUNT = "Count";
  private static final String DESCRIPTION = "Description";
  private static final String ITEM_ID = "Name";  
  
  private static final String CONSUMABLES = "Consumables";
  private static final String NON_CONSUMABLES = "Non-Consumables";
  private static final String SUBSCRIPTIONS = "Subscriptions";
  private static final String SOURCE_FILE = "iap_config.json";

  /**
   * Empty until a catalog loads; always replaced as a whole array.
   */
  private static RCatProductInfo[] CATALOG = new RCatProductInfo[0];

  /**
   * Keyed by item id, which is the consumable id for consumables and the product id otherwise.
   */
  private HashMap<String, Integer> mOwnedItems = new HashMap<String, Integer>();

  private RCatPurchaseDatabase mPurchaseDatabase;

  public RCatProductsInfo()
  {
    initialize();
  }  

  /**
   * Runs on the worker thread from refreshOwnedItems. It calls
   * convertNotProcessedConsumableProductsToItems first, then reads the _id and quantity columns
   * into a new map. The cursor is closed in finally even if a column is missing. A null cursor
   * leaves the counts unchanged, and a repeated _id keeps the last row's quantity.
   */
  private void doRefreshOwnedItems()
  {
  	mPurchaseDatabase.convertNotProcessedConsumableProductsToItems();
    Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
    if ( cursor != null )
    {
      final HashMap<String, Integer> ownedItems = new HashMap<String, Integer>();
      try
      {
        int productIdCol = cursor.getColumnIndexOrThrow( "_id" );
        int qtyCol = cursor.getColumnIndexOrThrow( "quantity" );
        while ( cursor.moveToNext() )
        {
          String productId = cursor.getString( productIdCol );
          int productQty = cursor.getInt( qtyCol );
          ownedItems.put( productId, productQty );
        }

      }
      finally
      {
        cursor.close();
      }
      // The map is only swapped on the main thread, where the other methods read and change it.
      RCatGameActivity.runToMainThread( new Runnable() {

        @Override
        public void run()
        {
          mOwnedItems.clear();
          mOwnedItems.putAll( ownedItems );
        }
      } );
    }
  }  

  /**
   * Flattens each product into six strings: product id, title, price, description, item id and
   * quantity. Example: two products give a 12-element array with the second product id at index 6.
   */
  static Object getCatalog()
  {
    List<Object> catalog = new ArrayList<Object>();
    for ( RCatProductInfo pi : CATALOG )
    {
      catalog.add( pi.getProductId() );
      catalog.add( pi.getTitle() );
      catalog.add( pi.getPrice() );
      catalog.add( pi.getDescription() );
      catalog.add( pi.getItemId() );
      catalog.add( String.valueOf( pi.getPurchasedQuantity() ) );
    }
    return catalog.toArray();
  }  

  /**
   * Linear scan returning the first match, or null when the id is not in the catalog.
   */
  static RCatProductInfo getProductInfoById( String productId )
  {
    for ( RCatProductInfo pi : CATALOG )
    {
      if ( pi.getProductId().equals( productId ) )
      {
        return pi;
      }
    }
    return null;
  }

  static Set<String> getProductInfoIds()
  {
    HashSet<String> res = new HashSet<String>();
    for ( RCatProductInfo pi : CATALOG )
    {
      res.add( pi.getProductId() );
    }
    return res;
  }

  static void initCatalogFromJson(byte[] jsonCfg) {
    try {
      
    	List<RCatProductInfo> productInfo = new ArrayList<RCatProductInfo>();
    	
      String productConfig = new String(jsonCfg);      
      JSONObject cfg = new JSONObject(productConfig);
      
      Map<String, ProductType> sectionMap = new HashMap<String, ProductType>();
      sectionMap.put(SUBSCRIPTIONS, ProductType.SUBSCRIPTION);
      sectionMap.put(NON_CONSUMABLES, ProductType.NONCONSUMABLE);
      sectionMap.put(CONSUMABLES, ProductType.CONSUMABLE);
      
      // HashMap key order is unspecified, so the order of sections in the catalog is not fixed.
      for(String key: sectionMap.keySet()) {
      	
      	JSONObject section = cfg.optJSONObject(key);
      	
        if (section != null) {

        	Iterator<?> it = section.keys();
	        
	        while(it.hasNext()) {
	        	
		        String productId = it.next().toString();        	
		        JSONObject prodInfo = section.optJSONObject(productId);
		        
		        // Entries whose value is not a JSON object are skipped.
		        if (prodInfo != null) {
		        	productInfo.add(RCatProductInfo.fromJSON(productId, sectionMap.get(key), prodInfo));
		        }
		    }
        }        
      }
      
      // Assigned last, so on any exception above CATALOG keeps its previous contents.
      CATALOG = productInfo.toArray(new RCatProductInfo[0]);
      
    } catch (Exception e) {
      e.printStackTrace();
  	}    
  }

  /**
   * A section is used only if its class is exactly NSDictionary. A missing Title, Price,
   * Description, Name or Count, or a product entry that is not a dictionary, throws inside the
   * loop. The catch then leaves CATALOG unchanged.
   */
  static void initCatalogFromPlist( byte[] plistIAPCfg )
  {
    try
    {
      List<RCatProductInfo> productInfo = new ArrayList<RCatProductInfo>();
      NSDictionary cfg = (NSDictionary) PropertyListParser.parse( plistIAPCfg );

      Map<String, ProductType> sectionMap = new HashMap<String, ProductType>();
      sectionMap.put( SUBSCRIPTIONS, ProductType.SUBSCRIPTION );
      sectionMap.put( NON_CONSUMABLES, ProductType.NONCONSUMABLE );
      sectionMap.put( CONSUMABLES, ProductType.CONSUMABLE );

      for ( String key : sectionMap.keySet() )
      {
        NSObject section = cfg.objectForKey( key );
        
        if ( section != null && section.getClass().equals( NSDictionary.class ) )
        {
          NSDictionary nsSection = ( NSDictionary ) section;
          
          for ( String productId : nsSection.allKeys() )
          {
            NSDictionary prodInfo = ( NSDictionary ) nsSection.objectForKey( productId );
            
            ProductType type = sectionMap.get( key );
            String title = prodInfo.objectForKey( TITLE ).toString();
            String price = prodInfo.objectForKey( PRICE ).toString();
            String description = prodInfo.objectForKey( DESCRIPTION ).toString();
            
            RCatProductInfo product = null;
            
            if (type == ProductType.CONSUMABLE) {
	            String consumableId = prodInfo.objectForKey( ITEM_ID ).toString();
	            NSNumber consumableCount = ( NSNumber ) prodInfo.objectForKey( COUNT );
            	product = new RCatConsumableProductInfo( productId , consumableId, consumableCount.intValue(), title, price, description );
            } else {
              product = new RCatProductInfo( productId, type, title, price, description );
            }
            
            productInfo.add( product );
          }
          
        } else {
        	Log.d(TAG, "Not loaded purchase with type: " + key);
        }
      }

      CATALOG = productInfo.toArray( new RCatProductInfo[0] );

    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  /**
   * Attaches store details to every catalog product with a matching id; ids not in the catalog are
   * ignored.
   */
  public static void onProductDataResponse( Map<String, RCatItemInfo> productData )
  {
    for ( Map.Entry<String, RCatItemInfo> entry : productData.entrySet() )
    {
      for ( int i = 0; i < CATALOG.length; ++i )
      {
        if (CATALOG[i].getProductId().equals( entry.getKey() ) )
        {
          CATALOG[i].setItemInfo( entry.getValue() );
        }
      }
    }
  }
  
  private void refreshOwnedItems()
  {
    // Each call starts a new thread; the database read never runs on the caller's thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        doRefreshOwnedItems();
      }
    }).start();
  }  

  /**
   * False for unknown items. Example: owning 5 and asking for 3 returns true.
   */
  public boolean canConsume( String itemId, int quantity )
  {
    if ( !mOwnedItems.containsKey( itemId ) )
    {
      return false;
    }
    return mOwnedItems.get( itemId ) >= quantity;
  }

  /**
   * The in-memory count is lowered first and the entry is removed at zero. The result is whatever
   * mPurchaseDatabase.consume reports. Example: owning 5 and consuming 5 removes the key, so
   * isItemBought then returns false.
   */
  public boolean consumeItem( String itemId, int quantity )
  {
    boolean res = false;
    if ( canConsume( itemId, quantity ) )
    {
      int ownedCount = mOwnedItems.get( itemId );
      mOwnedItems.put( itemId, ownedCount - quantity );
      if ( ownedCount - quantity == 0 )
      {
        mOwnedItems.remove( itemId );
      }
      res = mPurchaseDatabase.consume( itemId, quantity );
    }
    return res;
  }

  public int getQuantity( String itemId )
  {
    if ( !mOwnedItems.containsKey( itemId ) )
    {
      return 0;
    }
    return mOwnedItems.get( itemId );
  }  

  public void initCatalog(byte[] inAppCfg)
  {
    // The catalog loads synchronously; the owned counts arrive later on the main thread.
    initCatalogFromPlist( inAppCfg );
    refreshOwnedItems();
  }
  
  void initialize()
  {
    mPurchaseDatabase = new RCatPurchaseDatabase(RCatGameActivity.getContext() );
  }

  /**
   * True whenever the key is present. Because keys are item ids, a consumable matches only when
   * its product id equals its item id.
   */
  public boolean isItemBought( String productId )
  {
    boolean res = false;
    for ( String itemId : mOwnedItems.keySet() )
    {
      if ( itemId.equals( productId ) )
      {
        res = true;
        break;
      }
    }
    return res;
  }

  public void onDestroy()
  {
    mPurchaseDatabase.close();
  }  

  /**
   * Adds the product's granted count under its item id, in memory only. Example: a consumable
   * granting 100 "coins" with 50 already owned gives 150. Ids not in the catalog are ignored.
   */
  public void purchaseProduct( String productId )
  {
    RCatProductInfo product = RCatProductsInfo.getProductInfoById( productId );

    // update quantity of consumable item here
    if ( product != null )
    {
      int newQuantity = mOwnedItems.containsKey( product.getItemId() ) ? mOwnedItems.get( product.getItemId() ) : 0;
      newQuantity += product.getPurchasedQuantity();
      mOwnedItems.put( product.getItemId(), newQuantity );
    }
  }
  
  public void refresh()
  {
    refreshOwnedItems();
  }

}
