// Stand-in for the AdMob mediation adapter (an ad service: not to be had here). It only names the
// network whose extras an ad request carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
