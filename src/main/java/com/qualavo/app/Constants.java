/*
 * Holds app-wide constant values: service keys, a log tag, the API and asset base URLs, capsule
 * and strength limits, and weekly weight-loss rates for several suffixes.
 */
package com.qualavo.app;

public class Constants {

    public static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    public static final String LOG_TAG = "xls-medical";
    public static final String BASE_API_URL = "http://app-host.example/api";
    public static final String BASE_ASSETS_URL = "http://app-host.example";

    public static final String FACEBOOK_API_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String TOKEN_TAG = "token_tag";

    public static final int CAPSULES = 6;
    public static final int MAX_STRENGTH = 5;
    public static final double WEIGHT_LOSS_PER_WEEK_BE = 1.0d;
    public static final double WEIGHT_LOSS_PER_WEEK_CH = 0.6d;
    public static final double WEIGHT_LOSS_PER_WEEK_EN = 0.9d;
    public static final double WEIGHT_LOSS_PER_WEEK_GR = 0.6d;
    public static final double WEIGHT_LOSS_PER_WEEK_NO_SE_DE = 0.6d;
    /**
     * The only mutable member here; it starts at the EN rate of 0.9, and any reassignment changes
     * the value every later reader sees.
     */
    public static double WEIGHT_LOSS_PER_WEEK = WEIGHT_LOSS_PER_WEEK_EN;
}
