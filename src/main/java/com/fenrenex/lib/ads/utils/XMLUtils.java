/*
 * Parses the ads server's XML replies with the platform DOM parser.
 */
package com.fenrenex.lib.ads.utils;

import com.fenrenex.lib.ads.enumeration.ErrorEnum;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public final class XMLUtils {

    /**
     * Reads the error code of an ads server reply, such as
     * {@code <response><error>NO_ERROR</error></response>}.
     */
    public static ErrorEnum getErrorCode(String xml) throws Exception {
        // Takes the text of the first error element anywhere in the reply, and trim lets
        // surrounding whitespace still match. For example, "  NO_ERROR\n" gives NO_ERROR, while an
        // unknown code makes valueOf throw IllegalArgumentException.
        String error = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("error").item(0).getTextContent();
        return ErrorEnum.valueOf(error.trim());
    }

}
