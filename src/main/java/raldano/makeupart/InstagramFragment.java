/*
 * Keeps one static list of image URLs shared across the app and read by position.
 */
package raldano.makeupart;

import java.util.ArrayList;

/** Holds the image URLs that the editor opens by position. */
public class InstagramFragment {
    public static ArrayList<String> imageUrls = new ArrayList<>();
}
