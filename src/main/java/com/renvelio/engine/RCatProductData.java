/*
 * Models purchasable products. The base class holds the product id, type, and catalog title, price
 * and description, and an RCatItemInfo attached later through setItemInfo takes over those three
 * display fields. The consumable subclass points a purchase at a separate item id and grants a
 * configured count instead of one unit. fromJSON picks the subclass from the product type.
 */
package com.renvelio.engine;

import org.json.JSONObject;

public class RCatProductData
{

  private static final String TITLE = "Title";
  private static final String PRICE = "Price";
  private static final String COUNT = "Count";
  private static final String DESCRIPTION = "Description";
  private static final String ITEM_ID = "Name";  

  public enum ProductType {
    CONSUMABLE, NONCONSUMABLE, SUBSCRIPTION
  }

  /**
   * A purchase grants consumableCount units of consumableId, not one unit of the product id.
   */
  public static class RCatConsumableProductInfo extends RCatProductInfo {

    private String consumableId;
    private int consumableCount;

    public RCatConsumableProductInfo( String productId, String consumableId, int consumableCount,
        String title, String price, String description )
    {
      super( productId, ProductType.CONSUMABLE, title, price, description );
      this.consumableCount = consumableCount;
      this.consumableId = consumableId;
    }

    @Override
    public String getItemId()
    {
      return consumableId;
    }

    @Override
    public int getPurchasedQuantity()
    {
      return consumableCount;
    }
  }

  public static class RCatProductInfo {
    
    protected String title;
    protected String price;
    protected String decription;    
    
    private ProductType type;
    private RCatItemInfo itemDetails = null;
    private String productId;

    public RCatProductInfo( String productId, ProductType type, String title, String price, String decription )
    {
      this.productId = productId;
      this.type = type;
      this.title = title;
      this.price = price;
      this.decription = decription;
    }
    
    /*** Parse product info from a JSON object ***/
    public static RCatProductInfo fromJSON(String productId, ProductType type, JSONObject prodInfo)
    {
      
    	RCatProductInfo res = null;
    	
    	String title = prodInfo.optString(TITLE);
    	String price = prodInfo.optString(PRICE);
    	String decription = prodInfo.optString(DESCRIPTION);
    	
    	if (type == ProductType.CONSUMABLE) {
    	
    		String consumableId = prodInfo.optString(ITEM_ID);
    		int consumableCount = prodInfo.optInt(COUNT);
	    	
    		res = new RCatConsumableProductInfo( productId, consumableId, consumableCount, title, price, decription );		    	
    		
    	}
    	else {
    		
    		res = new RCatProductInfo(productId, type, title, price, decription);		    	
    		
    	}
    	
    	return res;
    }    

    public String getDescription()
    {
      // Once item info is attached, its field is returned even if that field is null.
      return itemDetails == null ? decription : itemDetails.description;
    }

    public String getItemId()
    {
      return productId;
    }

    public String getPayloadContents()
    {
      return "";
    }    
    
    public String getPrice()
    {
      return itemDetails == null ? price : itemDetails.price;
    }

    public String getProductId()
    {
      return productId;
    }

    public String getProductType()
    {
      // Only SUBSCRIPTION maps to "subs"; every other type, including null, maps to "inapp".
      return type == ProductType.CONSUMABLE || type == ProductType.NONCONSUMABLE ? "inapp" : type == ProductType.SUBSCRIPTION ? "subs"
          : "inapp";
    }

    public int getPurchasedQuantity()
    {
      // Non-consumable and subscription products grant one unit per purchase.
      return 1;
    }

    public String getTitle()
    {
      return itemDetails == null ? title : itemDetails.title;
    }

    public boolean isConsumable()
    {
      return type == ProductType.CONSUMABLE;
    }

    public void setItemInfo( RCatItemInfo info )
    {
      itemDetails = info;
    }
  }
  
  /**
   * Store-reported display data that replaces the catalog title, price and description.
   */
  public static class RCatItemInfo {
    public String title;
    public String description;
    public String price;
  }  
}
