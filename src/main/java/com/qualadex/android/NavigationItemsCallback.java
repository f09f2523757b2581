/*
 * Callback handed the NavigationItemAsset the user selected.
 */
package com.qualadex.android;

import com.qualadex.android.model.NavigationItemAsset;

public interface NavigationItemsCallback {
  void onNavigationItemSelected(NavigationItemAsset navigationItem);
}
