/*
 * Checks NameUtils: checkName accepts Java identifiers and rejects a leading digit, a hyphen or a
 * keyword; checkPackage accepts dot-separated names and rejects an empty segment, a trailing dot
 * or a keyword segment.
 */
package com.jniwrapper.generator.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NameUtilsTest
{
    @Test
    public void acceptsJavaNamesAndDottedPackagesOnly()
    {
        assertTrue(NameUtils.checkName("_field"));
        assertTrue(NameUtils.checkPackage("com.example.win32"));
        assertFalse(NameUtils.checkName("1st"));
        assertFalse(NameUtils.checkName("my-name"));
        assertFalse(NameUtils.checkName("class"));
        assertFalse(NameUtils.checkPackage("my..pkg"));
        assertFalse(NameUtils.checkPackage("class.x"));
        assertFalse(NameUtils.checkPackage("com.example."));
    }
}
