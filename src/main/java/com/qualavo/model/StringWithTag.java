/*
 * Pairs a string with a tag; toString returns only the string, never the tag, and the constructor
 * takes the tag first.
 */
package com.qualavo.model;

public class StringWithTag {
    String string;
    String tag;

    public StringWithTag(String tag, String string) {
        this.tag = tag;
        this.string = string;
    }

    @Override
    public String toString() {
        return string;
    }
}
