/*
 * The three kinds of pushed ad; Ad.fromIntent matches a message's type against these names,
 * ignoring case.
 */
package com.fenrenex.lib.ads.enumeration;

public enum AdType {
    BANNER, NOTIFICATION, POPUP
}
