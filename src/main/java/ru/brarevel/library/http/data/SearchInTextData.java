package ru.brarevel.library.http.data;

/**
 * One hit of a search in the open prayer's text, as the page's getContexts() returns it; the
 * query, its offset in the context and its length are filled in after parsing.
 */
public class SearchInTextData {
    public String context;
    public int index;
    public int direction;
    public String searchQuery;
    public int wordIndexInContext;
    public int wordLength;
}
