// Stand-in for the app's ad module: com.lanbenix.tormezo.AdsConfig under the package MyBannerView reads it from.
package com.tormezo;

public class AdsConfig extends com.lanbenix.tormezo.AdsConfig {
}
