/*
 * Immutable value of four ints, set only by the constructor. The SerializedName annotations give
 * the JSON keys Gson uses when the whole object is serialized.
 */
package com.w3i.offerwall.manager;

import com.google.gson.annotations.SerializedName;

/**
 * Which page of a list to download: the first and last index, and the sort column and
 * direction. Gson-mapped, as a history request sends it.
 */
public class OfferDownloadParams
{
  @SerializedName("OfferIndexStart")
  private int offerIndexStart;

  @SerializedName("OfferIndexStop")
  private int offerIndexStop;

  @SerializedName("SortColumn")
  private int sortColumn;

  @SerializedName("SortDirection")
  private int sortDirection;

  /**
   * Order is start, stop, sort column, sort direction. HistoryManager passes 0, 49, 0, 0, which
   * covers indices 0 to 49.
   */
  public OfferDownloadParams (int offerIndexStart, int offerIndexStop, int sortColumn, int sortDirection)
  {
    this.offerIndexStart = offerIndexStart;
    this.offerIndexStop = offerIndexStop;
    this.sortColumn = sortColumn;
    this.sortDirection = sortDirection;
  }

  public int getOfferIndexStart ()
  {
    return offerIndexStart;
  }

  public int getOfferIndexStop ()
  {
    return offerIndexStop;
  }

  public int getSortColumn ()
  {
    return sortColumn;
  }

  public int getSortDirection ()
  {
    return sortDirection;
  }
}
