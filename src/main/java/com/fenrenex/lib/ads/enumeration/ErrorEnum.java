/*
 * XMLUtils.getErrorCode maps the trimmed text of a reply's error element onto these names through
 * valueOf.
 */
package com.fenrenex.lib.ads.enumeration;

/**
 * The error codes the ads server answers with.
 */
public enum ErrorEnum {
    NO_ERROR, MISSING_PARAMETER
}
