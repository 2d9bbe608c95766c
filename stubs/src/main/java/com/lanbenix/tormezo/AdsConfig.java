// Stand-in for the app's ad module (com.lanbenix.tormezo): the premium flag that turns ads off.
package com.lanbenix.tormezo;

public class AdsConfig {

    /** True once the user has premium: banners then hide. */
    public static boolean adsDisabled;
}
