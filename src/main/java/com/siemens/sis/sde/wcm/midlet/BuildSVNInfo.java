package com.siemens.sis.sde.wcm.midlet;

/**
 * This class holds the version number and the build time of the midlet.
 */
public class BuildSVNInfo {

    public static final String revisionNumber = "10.0.0";
    public static final String timeStamp = "Fri, 15-October-2021 14:30:14 CEST";

}
