/*
 * Builds the body for a qualified-offers query: a session plus a paging and sort block, serialized
 * by Gson under GetQualifiedOffersInputs and Session. The block object is created with the request
 * and only reached through setGetQualifiedOffersInputs, which writes all four of its values at
 * once.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

public class GetQualifiedOffersRequestData
{
  @SerializedName("GetQualifiedOffersInputs")
  private GetQualifiedOffersInputs getQualifiedOffersInputs = new GetQualifiedOffersInputs();
    
  @SerializedName("Session")
  private Session session;

  public Session getSession ()
  {
    return session;
  }

  /**
   * Each int is boxed, so after one call every field is non-null; a later call overwrites all
   * four.
   */
  public void setGetQualifiedOffersInputs (int offerIndexStart, int offerIndexStop, int sortColumn, int sortDirection)
  {
    getQualifiedOffersInputs.setOfferIndexStart (offerIndexStart);
    getQualifiedOffersInputs.setOfferIndexStop (offerIndexStop);
    getQualifiedOffersInputs.setSortColumn (sortColumn);
    getQualifiedOffersInputs.setSortDirection (sortDirection);
  }

  public void setSession (Session session)
  {
    this.session = session;
  }
  
  private class GetQualifiedOffersInputs
  {
    @SerializedName("OfferIndexStart")
    private Integer offerIndexStart;

    @SerializedName("OfferIndexStop")
    private Integer offerIndexStop;

    @SerializedName("SortColumn")
    private Integer sortColumn;

    @SerializedName("SortDirection")
    private Integer sortDirection;
    
    /**
     * Null-safe equality: (null, null) is true, (null, 3) and (3, null) are false, and (3, 3) is
     * true through Integer.equals.
     */
    private boolean complareIntegers(Integer i1, Integer i2)
    {
      if (i1 == null)
        return i2 == null;
      else
        return i1.equals(i2);
    }

    @Override
    public boolean equals (Object o)
    {
      // instanceof is false for null, so equals(null) returns false without reaching the cast.
      boolean returnValue = o instanceof GetQualifiedOffersInputs;
      
      if (returnValue)
      {
        GetQualifiedOffersInputs inputs = (GetQualifiedOffersInputs)o;
        // Stops at the first field that differs.
        returnValue = complareIntegers(offerIndexStart, inputs.offerIndexStart) &&
            complareIntegers(offerIndexStop, inputs.offerIndexStop) && 
            complareIntegers(sortColumn, inputs.sortColumn) &&
            complareIntegers(sortDirection, inputs.sortDirection);
      }
      
      return returnValue;
    }
    
    public void setOfferIndexStart(Integer offerIndexStart)
    {
      this.offerIndexStart = offerIndexStart;
    }
    
    public void setOfferIndexStop(Integer offerIndexStop)
    {
      this.offerIndexStop = offerIndexStop;
    }
    
    public void setSortColumn(Integer sortColumn)
    {
      this.sortColumn = sortColumn;
    }
    
    public void setSortDirection(Integer sortDirection)
    {
      this.sortDirection = sortDirection;
    }  
  }
}
