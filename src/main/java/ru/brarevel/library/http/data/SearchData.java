package ru.brarevel.library.http.data;

/**
 * One library's hits in a search over all libraries: the first hits and how many there are.
 */
public class SearchData {
    public Long libraryId;
    public int allResultsCount;
    public Prayer[] prayers;

    /**
     * One prayer that matches, with a snippet around its first match.
     */
    public static class Prayer {
        public Long elementID;
        public String title;
        public String context;
        public int allContextCount;
    }
}
