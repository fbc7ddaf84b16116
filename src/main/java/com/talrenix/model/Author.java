package com.talrenix.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** One author of a book, as the book summary XML (dameResumenApp) lists it under autores. */
@Root(name = "autor", strict = false)
public class Author implements Serializable {
    /**
     * Read from the nombre child; other child elements are ignored because the root is not strict.
     */
    @Element(name = "nombre")
    private String name;

    public String getName() {
        return name;
    }
}
