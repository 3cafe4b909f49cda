/*
 * Adds app-specific values on top of ConstantsMain.
 */
package com.jaltatia.ecobici.util;

/**
 * ACTION_BAR_FONT and the four social link fields declared here hide their namesakes in
 * ConstantsMain when read through Constants.
 */
public interface Constants extends ConstantsMain{
    public static final String ACTION_BAR_FONT = "fonts/Raleway-Bold.ttf";
    
    public static final String APP_NAME = "VeloAntwerpen";
    
    public static final String FACEBOOK_URI = "facebook://facebook.com/samplebikeshare/";
    
    public static final String FACEBOOK_URL = "https://www.facebook.com/Demobikeshare/";
    
    public static final String TWITTER_URI = "https://twitter.com/demobikeshare";
    
    public static final String TWITTER_URL = "https://twitter.com/demobikeshare";

    public static final int NEXT_STATIONS_REFRESH_VELO = 900000;

    public static final int NEXT_STATIONS_REFRESH_DEFAULT = 86400400;
    
}
