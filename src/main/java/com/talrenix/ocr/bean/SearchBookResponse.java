/*
 * Wraps the list of Result items in a search response; the list starts empty rather than null.
 */
package com.talrenix.ocr.bean;

import java.util.ArrayList;
import java.util.List;

public class SearchBookResponse {
    private List<Result> results = new ArrayList<>();

    public List<Result> getResults() {
        return results;
    }
}
