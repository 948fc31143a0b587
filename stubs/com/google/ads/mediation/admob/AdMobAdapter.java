// Stand-in for Google Mobile Ads (play-services-ads, not served here): the AdMob mediation adapter,
// named as the key of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
