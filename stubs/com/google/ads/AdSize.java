/*
 * Stand-in for AdMob's banner size (an ad service no registry serves).
 */
package com.google.ads;

public enum AdSize {
    SMART_BANNER
}
