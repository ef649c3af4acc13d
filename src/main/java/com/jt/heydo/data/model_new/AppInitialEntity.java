package com.jt.heydo.data.model_new;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply to the app start request: server time, switches, the offered version and the splash
 * image.
 */
public class AppInitialEntity {
    /** Server time in seconds. */
    private long system_timestamp;
    /** "switch" is a Java keyword, so the field has another name. */
    @SerializedName("switch")
    private Switch aSwitch;
    private VersionInfo version_info;
    private StartImage start_image;

    public long getSystem_timestamp() {
        return system_timestamp;
    }

    public Switch getaSwitch() {
        return aSwitch;
    }

    public VersionInfo getVersion_info() {
        return version_info;
    }

    public StartImage getStart_image() {
        return start_image;
    }

    /**
     * Server switches.
     */
    public static class Switch {
        /** Lowest user level allowed to go live. */
        private int live_level;

        public int getLive_level() {
            return live_level;
        }
    }

    /**
     * The version the server offers. Passed between activities as a Serializable extra, so it
     * must not also be Parcelable.
     */
    public static class VersionInfo implements Serializable {
        /** "0" or empty: no update; "1": forced; other values: optional. */
        private String upgrade_type;
        private String version;
        private String desc;
        private String download_url;

        public String getUpgrade_type() {
            return upgrade_type;
        }

        public String getVersion() {
            return version;
        }

        public String getDesc() {
            return desc;
        }

        public String getDownload_url() {
            return download_url;
        }
    }

    /**
     * The splash image; an empty URL keeps the default one.
     */
    public static class StartImage {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
