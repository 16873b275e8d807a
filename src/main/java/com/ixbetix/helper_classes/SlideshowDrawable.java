/*
 * Holds one slideshow entry: an int id, a gif flag, and a loop count that is 1 unless given.
 */
package com.ixbetix.helper_classes;

public class SlideshowDrawable {

    public int id;
    public boolean gif;
    public int loops;

    public SlideshowDrawable(int id, boolean gif) {
        this.id = id;
        this.gif = gif;
        this.loops = 1;
    }

    public SlideshowDrawable(int id, boolean gif, int loops) {
        this.id = id;
        this.gif = gif;
        this.loops = loops;
    }

}
