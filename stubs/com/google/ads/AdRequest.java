/*
 * Stand-in for AdMob's ad request (an ad service no registry serves).
 */
package com.google.ads;

public class AdRequest {
}
