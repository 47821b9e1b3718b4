/*
 * Keeps recent search queries for search suggestions.
 */
package com.quasalin.tvcalendar.library;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Suggestion provider for recent search queries
 *
 **/

public class SuggestionProvider extends SearchRecentSuggestionsProvider {

    /**
     * Must match the authority declared for this provider.
     */
    public final static String AUTHORITY = "com.quasalin.tvcalendar.SuggestionProvider";
    /**
     * DATABASE_MODE_QUERIES stores the query text only.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
