/*
 * Holds one offer as mapped by Gson from JSON keys, plus a local index choosing one of its
 * publisher currencies. selectDefaultCurrency sets that index from the list's default flags,
 * setSelectedCurrencyIndex sets it directly, and getSelectedCurrency reads it, returning null
 * instead of throwing when the list is missing or the index is out of range.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OfferBasic
{
  @SerializedName("Id")
  private long id;

  @SerializedName("DisplayName")
  private String displayName;

  @SerializedName("SmallIconUrl")
  private String smallIconUrl;

  @SerializedName("FullConversionActionMessage")
  private String fullConversionActionMessage = null;

  @SerializedName("PublisherPayoutAmount")
  private String publisherPayoutAmount;

  /**
   * Null when the JSON has no Currencies key; getSelectedCurrency and selectDefaultCurrency both
   * allow for that.
   */
  @SerializedName("Currencies")
  private ArrayList<PublisherCurrency> publisherCurrencies;

  /**
   * Primitive, so an offer without IsFeatured is not featured.
   */
  @SerializedName("IsFeatured")
  private boolean isFeatured;

  @SerializedName("PurchasePrice")
  private String purchasePrice;

  @SerializedName("ShortConversionActionMessage")
  private String shortConversionActionMessage;

  /**
   * Index into publisherCurrencies; nothing checks its range when it is set, and
   * getSelectedCurrency handles that at read time.
   */
  private int selectedCurrency = 0;

  public String getDisplayName()
  {
    return displayName;
  }

  public void setSelectedCurrencyIndex(int index)
  {
    selectedCurrency = index;
  }
  
  public int getSelectedCurrencyIndex()
  {
    return selectedCurrency;
  }
  
  public String getFullConversionActionMessage ()
  {
    return fullConversionActionMessage;
  }

  public long getId()
  {
    return id;
  }

  public ArrayList<PublisherCurrency> getPublisherCurrencies()
  {
    return publisherCurrencies;
  }

  public String getPublisherPayoutAmount()
  {
    return publisherPayoutAmount;
  }

  public String getPurchasePrice()
  {
    return purchasePrice;
  }

  public PublisherCurrency getSelectedCurrency()
  {
    // With three currencies, index 3 or -1 gives null, and index 2 gives the last one.
    if (publisherCurrencies == null || publisherCurrencies.size() <= selectedCurrency || selectedCurrency < 0)
    {
      return null;
    }
    else
    {
      return publisherCurrencies.get(selectedCurrency);
    }
  }

  public String getShortConversionActionMessage()
  {
    return shortConversionActionMessage;
  }

  public String getSmallIconUrl()
  {
    return smallIconUrl;
  }

  public boolean hasFullConvertionActionMessage ()
  {
    // Whitespace-only text counts as no message, since "  " trims to the empty string.
    return fullConversionActionMessage != null && !fullConversionActionMessage.trim ().equals ("");
  }
  
  public boolean isFeatured ()
  {
    return isFeatured;
  }

  /**
   * Picks the first currency flagged default, so flags false, true, true give index 1; with no
   * default it falls back to 0, and with a null list it leaves the index unchanged.
   */
  public void selectDefaultCurrency()
  {
    if (publisherCurrencies != null)
    {
      for (int i = 0; i < publisherCurrencies.size(); i++)
      {
        if (publisherCurrencies.get(i).getIsDefault())
        {
          selectedCurrency = i;
          return;
        }
      }
      selectedCurrency = 0;
    }
  }
  
  public void setDisplayName (String displayName)
  {
    this.displayName = displayName;
  }

  public void setFeatured(boolean isFeatured)
  {
    this.isFeatured = isFeatured;
  }

  public void setFullConversionActionMessage(String fullConversionActionMessage)
  {
    this.fullConversionActionMessage = fullConversionActionMessage;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public void setPublisherCurrencies(ArrayList<PublisherCurrency> publisherCurrencies)
  {
    this.publisherCurrencies = publisherCurrencies;
  }

  public void setPublisherPayoutAmount(String publisherPayoutAmount)
  {
    this.publisherPayoutAmount = publisherPayoutAmount;
  }

  public void setPurchasePrice(String purchasePrice)
  {
    this.purchasePrice = purchasePrice;
  }

  public void setShortConversionActionMessage(String shortConversionActionMessage)
  {
    this.shortConversionActionMessage = shortConversionActionMessage;
  }

  public void setSmallIconUrl(String smallIconUrl)
  {
    this.smallIconUrl = smallIconUrl;
  }
}
