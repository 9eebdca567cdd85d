/*
 * Callback carrying the single SuggestionResult that was selected from suggestions.
 */
package app.listeners;

import com.calrerix.BigSchedules.entities.suggestion.SuggestionResult;

public interface SuggestionListener {
    void onSuggestionSelected(SuggestionResult suggestion);
}
