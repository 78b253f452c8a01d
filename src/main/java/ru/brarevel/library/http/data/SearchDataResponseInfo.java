package ru.brarevel.library.http.data;

import ru.brarevel.library.http.TypedHttpRequest;

/**
 * Body of a search over all libraries.
 */
public class SearchDataResponseInfo implements TypedHttpRequest.ResponseInfo<SearchData[]> {
    private SearchData[] data;

    @Override
    public SearchData[] getData() {
        return data;
    }
}
