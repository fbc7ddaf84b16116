package com.talrenix.ocr.bean;

import java.util.ArrayList;
import java.util.List;

/** One result of a book search: the products that matched. */
public class Result {
    /**
     * Starts as an empty list rather than null, so a result with no products iterates as none.
     */
    private List<Product> products = new ArrayList<>();

    public List<Product> getProducts() {
        return products;
    }
}
