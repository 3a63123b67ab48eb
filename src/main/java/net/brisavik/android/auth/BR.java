/*
 * Data-binding property ids: 0 means every property, 1 is viewModel.
 */
package net.brisavik.android.auth;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
