package ru.brarevel.library.adapters;

import ru.brarevel.library.database.Prayer;
import ru.brarevel.library.http.data.SearchData;

/**
 * One search hit: the prayer, the server's hit and where the query stands in its context
 * (-1 when it does not).
 */
public class SearchResult {
    public Prayer prayer;
    public SearchData.Prayer searchPrayer;
    public int matchStart;
    public int matchLength;
}
