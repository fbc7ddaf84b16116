package com.talrenix.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** The publisher of a book, the editorial element of the book summary XML (dameResumenApp). */
@Root(name = "editorial", strict = false)
public class Publisher implements Serializable {
    /**
     * Required: strict = false only skips unknown children, so an editorial without nombre still
     * fails parsing.
     */
    @Element(name = "nombre")
    private String name;

    public String getName() {
        return name;
    }
}
