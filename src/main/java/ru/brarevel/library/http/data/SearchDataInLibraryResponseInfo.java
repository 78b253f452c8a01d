package ru.brarevel.library.http.data;

import ru.brarevel.library.http.TypedHttpRequest;

/**
 * Body of a search in one library: all its hits.
 */
public class SearchDataInLibraryResponseInfo implements TypedHttpRequest.ResponseInfo<SearchData.Prayer[]> {
    private SearchData.Prayer[] data;

    @Override
    public SearchData.Prayer[] getData() {
        return data;
    }
}
