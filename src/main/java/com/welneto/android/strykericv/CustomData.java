/*
 * Holds fixed course data: title strings, reference document lists, and an ordered list of eleven
 * VideoUnit entries built by the constructor. Callers read units by index through getVideoUnit,
 * using indices from zero to getVideoCount() minus one. Each unit carries a video file name, a raw
 * thumbnail resource, header and subheader text, warning and caution document names, and a count
 * of sub-videos.
 */
package com.welneto.android.strykericv;

import java.util.ArrayList;

public class CustomData {

    public static final String FULL_SYSTEM_TITLE = "MILES XXI STRYKER ICV";
    public static final String COURSE_NUMBER = "1181";
    public static final String APP_VERSION_NUMBER = "9";
    public static final String CERTIFICATE_SYSTEM_STAMP = "MILES XXI STRYKER INFANTRY CARRIER VEHICLE JOB PERFORMANCE AID";

    /**
     * These two arrays are parallel and matched by index, so "OUM" pairs with "tm2.pdf". They must
     * keep the same length and order.
     */
    public static final String[] REFERENCE_TITLES = {"SLIDES", "IG", "SG", "OUM"};
    public static final String[] REFERENCE_FILENAMES = {"slides.pdf", "ig.pdf", "sg.pdf", "tm2.pdf"};

    /**
     * Filled once by the constructor and not changed by any method shown.
     */
    private ArrayList<VideoUnit> videoUnits = new ArrayList<VideoUnit>();

    public CustomData () {
        loadData();
    }

    /**
     * Valid indices run from 0 to 10. Anything outside that range throws IndexOutOfBoundsException
     * from the ArrayList.
     */
    public VideoUnit getVideoUnit (int i) {
        return videoUnits.get(i);
    }

    /**
     * Always 11 once the constructor has run, because loadData adds eleven units.
     */
    public int getVideoCount () {
        return videoUnits.size();
    }

    /**
     * Position comes only from the order of the add calls.
     */
    private void loadData () {
        // Introduction
        VideoUnit unit1 = new VideoUnit();
        // Videos and documents are given as file name strings, while the thumbnail is a raw
        // resource id.
        unit1.setVideo("intro.mp4");
        unit1.setThumb(R.raw.thumb_intro);
        unit1.setHeaderText("Introduction");
        // An empty subheader marks units that are not split into numbered parts.
        unit1.setSubheaderText("");
        // Every unit points to the same warnings.pdf and cautions.pdf files.
        unit1.setWarningFile("warnings.pdf");
        unit1.setCautionFile("cautions.pdf");
        // Units that are not split use 0 sub-videos. Each Install part uses 3, and each Set Up and
        // Power Off part uses 2.
        unit1.setNumOfSubVideos(0);
        // First add, so this unit is index 0.
        videoUnits.add(unit1);

        // Prepare
        VideoUnit unit2 = new VideoUnit();
        unit2.setVideo("prepare.mp4");
        unit2.setThumb(R.raw.thumb_prepare);
        unit2.setHeaderText("Prepare");
        unit2.setSubheaderText("");
        unit2.setWarningFile("warnings.pdf");
        unit2.setCautionFile("cautions.pdf");
        unit2.setNumOfSubVideos(0);
        videoUnits.add(unit2);

        // Install Part 1
        VideoUnit unit3 = new VideoUnit();
        // The three Install parts share the header "Install" and are told apart only by subheader,
        // at indices 2, 3 and 4.
        unit3.setVideo("install1.mp4");
        unit3.setThumb(R.raw.thumb_install1);
        unit3.setHeaderText("Install");
        unit3.setSubheaderText("Part 1 (Brackets, Detector Belts, RWA, VDA & RIA)");
        unit3.setWarningFile("warnings.pdf");
        unit3.setCautionFile("cautions.pdf");
        unit3.setNumOfSubVideos(3);
        videoUnits.add(unit3);

        // Install Part 2
        VideoUnit unit4 = new VideoUnit();
        unit4.setVideo("install2.mp4");
        unit4.setThumb(R.raw.thumb_install2);
        unit4.setHeaderText("Install");
        unit4.setSubheaderText("Part 2 (Cable Adaptor Egress, System Cables & Brackets)");
        unit4.setWarningFile("warnings.pdf");
        unit4.setCautionFile("cautions.pdf");
        unit4.setNumOfSubVideos(3);
        videoUnits.add(unit4);

        // Install Part 3
        VideoUnit unit5 = new VideoUnit();
        unit5.setVideo("install3.mp4");
        unit5.setThumb(R.raw.thumb_install3);
        unit5.setHeaderText("Install");
        unit5.setSubheaderText("Part 3 (VCU & SAT)");
        unit5.setWarningFile("warnings.pdf");
        unit5.setCautionFile("cautions.pdf");
        unit5.setNumOfSubVideos(3);
        videoUnits.add(unit5);

        // Power On
        VideoUnit unit6 = new VideoUnit();
        unit6.setVideo("power_on.mp4");
        unit6.setThumb(R.raw.thumb_power_on);
        unit6.setHeaderText("Power On");
        unit6.setSubheaderText("");
        unit6.setWarningFile("warnings.pdf");
        unit6.setCautionFile("cautions.pdf");
        unit6.setNumOfSubVideos(0);
        videoUnits.add(unit6);

        // Setup Part 1
        VideoUnit unit7 = new VideoUnit();
        // The Set Up parts land at indices 6 and 7.
        unit7.setVideo("setup1.mp4");
        unit7.setThumb(R.raw.thumb_setup1);
        unit7.setHeaderText("Set Up");
        unit7.setSubheaderText("Part 1 (Configure)");
        unit7.setWarningFile("warnings.pdf");
        unit7.setCautionFile("cautions.pdf");
        unit7.setNumOfSubVideos(2);
        videoUnits.add(unit7);

        // Setup Part 2
        VideoUnit unit8 = new VideoUnit();
        unit8.setVideo("setup2.mp4");
        unit8.setThumb(R.raw.thumb_setup2);
        unit8.setHeaderText("Set Up");
        unit8.setSubheaderText("Part 2 (Reset & Learn)");
        unit8.setWarningFile("warnings.pdf");
        unit8.setCautionFile("cautions.pdf");
        unit8.setNumOfSubVideos(2);
        videoUnits.add(unit8);

        // Align SAT
        VideoUnit unit9 = new VideoUnit();
        // Index 8.
        unit9.setVideo("align.mp4");
        unit9.setThumb(R.raw.thumb_align);
        unit9.setHeaderText("Align SAT");
        unit9.setSubheaderText("");
        unit9.setWarningFile("warnings.pdf");
        unit9.setCautionFile("cautions.pdf");
        unit9.setNumOfSubVideos(0);
        videoUnits.add(unit9);

        // Power Off / Remove Part 1
        VideoUnit unit10 = new VideoUnit();
        unit10.setVideo("power_off1.mp4");
        unit10.setThumb(R.raw.thumb_power_off1);
        unit10.setHeaderText("Power Off & Remove");
        unit10.setSubheaderText("Part 1 (ICV, SAT, System Cables & Brackets)");
        unit10.setWarningFile("warnings.pdf");
        unit10.setCautionFile("cautions.pdf");
        unit10.setNumOfSubVideos(2);
        videoUnits.add(unit10);

        // Power Off / Remove Part 2
        VideoUnit unit11 = new VideoUnit();
        unit11.setVideo("power_off2.mp4");
        unit11.setThumb(R.raw.thumb_power_off2);
        unit11.setHeaderText("Power Off & Remove");
        unit11.setSubheaderText("Part 2 (RWA, VDA, RIA, VCU, Cable Adaptor Egress & Detector Belts)");
        unit11.setWarningFile("warnings.pdf");
        unit11.setCautionFile("cautions.pdf");
        unit11.setNumOfSubVideos(2);
        // Last add, at index 10, which makes the count 11.
        videoUnits.add(unit11);
    }
}
