/*
 * Each constant carries a fixed int, value, which the search screen turns into text; a new
 * platform needs a value distinct from the others.
 */
package com.lannezo.xmlylib.config;

/**
 * Search platforms; the search screen gets value as text and globalsearch searches the story
 * catalogue.
 */
public enum SearchConstants {
    globalsearch(1);

    public final int value;

    SearchConstants(int value) {
        this.value = value;
    }
}
