/*
 * Callback carrying the single VesselSuggestionResult that was selected from suggestions.
 */
package app.listeners;

import com.calrerix.BigSchedules.entities.suggestion.VesselSuggestionResult;

public interface SuggestionSelectListener {
    void onSuggestionSelected(VesselSuggestionResult suggestion);
}
