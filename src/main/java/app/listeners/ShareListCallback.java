/*
 * Reports a selection change as the selected ShareLocalData items themselves.
 */
package app.listeners;

import com.calrerix.BigSchedules.entities.share.ShareLocalData;

import java.util.List;

public interface ShareListCallback {
    void onSelectionChanged(List<ShareLocalData> items);
}
