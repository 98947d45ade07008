package com.alsadex.modules.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 *
 * <p>Provider de données pour la gestion d'historique de recherche</p>
 *
 */
public class SuggestionProvider64 extends SearchRecentSuggestionsProvider {
    /**
     * Must match the authority the provider is declared with, and the one handleIntent uses when
     * saving queries.
     */
    public final static String AUTHORITY = "com.alsadex.modules.search.SuggestionProvider";
    /**
     * Queries-only mode stores the query line alone, with no second text line.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;

    /**
     * Default Constructor
     */
    public SuggestionProvider64() {
        setupSuggestions(AUTHORITY, MODE);

    }
}
