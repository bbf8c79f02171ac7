/*
 * Integer ids for data-binding variables: 0 for all, 1 for data.
 */
package com.android.databinding.library.baseAdapters;

public class BR {
  public static final int _all = 0;

  public static final int data = 1;
}
