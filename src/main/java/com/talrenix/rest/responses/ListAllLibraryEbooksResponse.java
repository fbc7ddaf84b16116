/*
 * Holds a count and the product list of a library listing; only the list is exposed.
 */
package com.talrenix.rest.responses;

import com.talrenix.model.Product;

import java.util.List;

public class ListAllLibraryEbooksResponse {

    private int count;
    private List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }
}
