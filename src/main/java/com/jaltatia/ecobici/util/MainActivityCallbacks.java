/*
 * Host-activity callbacks for fragments: swap the shown fragment with a title, enable logout, plus
 * ShowDialogCallback.
 */
package com.jaltatia.ecobici.util;

import androidx.fragment.app.Fragment;

public interface MainActivityCallbacks extends ShowDialogCallback {
  public abstract void replaceFragmentAndSetTitle(Fragment fragment, int title);

  public abstract void enableLogout();
}
