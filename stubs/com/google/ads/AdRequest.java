/*
 * Stand-in for the ad service's request: AdView.loadAd takes one, and it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
