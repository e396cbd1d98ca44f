// Stand-in for the ad SDK: only what the app uses.
package com.facebook.ads;

public class AdError {
}
