/*
 * Keeps one static list of search-result image URLs, shared across the app and read by position.
 */
package raldano.makeupart;

import java.util.ArrayList;

/** Holds the image URLs that the editor opens by position. */
public class GoogleSearchFragment {
    public static ArrayList<String> searchResults = new ArrayList<>();
}
