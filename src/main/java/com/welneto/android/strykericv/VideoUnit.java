/*
 * Holds one table-of-contents entry: video filename, thumbnail resource id, header and optional
 * subheader, warning and caution PDF filenames (empty when absent) and, on a group's first unit,
 * how many consecutive units the group spans. MainActivity reads these to build rows, colour
 * headings and choose files.
 */
package com.welneto.android.strykericv;

public class VideoUnit {

    private String video, headerText, subheaderText, warningFile, cautionFile;
    private int thumb, numOfSubVideos;

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getThumb() {
        return thumb;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getSubheaderText() {
        return subheaderText;
    }

    public void setSubheaderText(String subheaderText) {
        this.subheaderText = subheaderText;
    }

    public String getWarningFile() {
        return warningFile;
    }

    public void setWarningFile(String warningFile) {
        this.warningFile = warningFile;
    }

    public String getCautionFile() {
        return cautionFile;
    }

    public void setCautionFile(String cautionFile) {
        this.cautionFile = cautionFile;
    }

    public int getNumOfSubVideos() {
        return numOfSubVideos;
    }

    public void setNumOfSubVideos(int numOfSubVideos) {
        this.numOfSubVideos = numOfSubVideos;
    }

    /**
     * subheaderText must be set before this or isPartOne is called, since both dereference it.
     */
    public boolean hasSubheader () {
        return subheaderText.length() > 0;
    }

    public boolean isPartOne () {
        return subheaderText.contains("Part 1");
    }
}
