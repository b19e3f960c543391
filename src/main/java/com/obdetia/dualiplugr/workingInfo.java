/*
 * A plain holder for one row shown by workingAdapter: icon and background drawable ids, title,
 * type label, index, and whether the item is playing.
 */
package com.obdetia.dualiplugr;

public class workingInfo {
    public int imageResId, fileIndex, backImageResId;
    public String musicTitle, fileType;
    public boolean isPlaying;

    /**
     * The arguments are not in field order: resId and backResId come after fileIndex.
     */
    workingInfo(String musicTitle, String fileType, int fileIndex, int resId, int backResId, boolean isPlaying) {
        this.imageResId = resId;
        this.musicTitle = musicTitle;
        this.fileType = fileType;
        this.fileIndex = fileIndex;
        this.backImageResId = backResId;
        this.isPlaying = isPlaying;
    }
}
