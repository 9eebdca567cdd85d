package app.widget;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

/**
 * Keeps the time text of the favourites list's last pull-to-refresh, shown in the list header.
 * Hawk storage like AppPrefs; the Context is not read.
 */
public class RefreshTimeStore {

  public static void setRefreshTime(Context context, String time) {
    Hawk.put("pref_favorite_list_refresh_time", time);
  }

  public static String getRefreshTime(Context context) {
    return Hawk.get("pref_favorite_list_refresh_time", "");
  }

}
