package hs.app.gomanila.util;

/**
 * Category codes run 1 to 10 with no gaps, and view modes and ad types reuse those same small
 * ints, so a bare int doesn't show which set it belongs to.
 */
public class Constant {

    // View Mode
    public static final int SHOW = 0;
    /**
     * DONT_SHOW equals POLICE and ADS_1 in value.
     */
    public static final int DONT_SHOW = 1;

    // Announcements
    public static final String ID_ANNOUNCEMENTS = "id";

    // Police
    public static final int POLICE = 1;

    // Public Hospital
    public static final int PUB_HOSPITAL = 2;

    // Private Hospital
    public static final int PRI_HOSPITAL = 3;

    // Fire Station
    public static final int FIRE = 4;

    // Barangay
    public static final int BARANGAY = 5;

    // Meralco
    public static final int MERALCO = 6;

    // Maynilad
    public static final int MAYNILAD = 7;

    // Manila Water
    public static final int MANILA_WATER = 8;

    // Others
    public static final int OTHERS = 9;

    // Judge
    public static final int JUDGE = 10;

    // Shared Preference Name
    public static final String SHARED_NAME = "SAMPLE_GO_MANILA";

    // Ads Type
    public static final int ADS_1 = 1;
    public static final int ADS_2 = 2;
}
