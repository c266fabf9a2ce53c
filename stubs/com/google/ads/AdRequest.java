/*
 * Stand-in for the ad service's request, so that the app's ad calls run without the ad SDK. It
 * carries nothing and asks no server for an ad.
 */
package com.google.ads;

public class AdRequest {
}
