package com.talrenix.rest.requests;

import java.util.List;

public class BookStatusRequest {


    //MUI importante el orden: "reader" debe estar antes que "isbnList" en el JSon
    int reader;
    List<String> isbnList;

    public BookStatusRequest(int readerId, List<String> isbnList) {
        this.reader = readerId;
        this.isbnList = isbnList;
    }
}
