package com.gartalia.vrlauncher.action.search.result;

import com.gartalia.vrlauncher.model.VOSearch;

/**
 * A result tab of the search screen: receives each search's result set with its keyword.
 */
public interface SearchResultTab {
    void setSearchResult(VOSearch results, String keyword);
}
