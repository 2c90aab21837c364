/*
 * Checks isNewerVersion, which is true when the second version is newer than the first.
 */
package com.lanlevan.module.libs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void newerVersionIsToldFromEqualAndOlder() {
        // Parts compare as numbers, so 10 beats 2; a leading V is tolerated, and an empty first
        // version counts as older.
        assertTrue(StringUtils.isNewerVersion("1.2.9", "1.10.0"));
        assertTrue(StringUtils.isNewerVersion("V1.2", "V1.2.1"));
        assertFalse(StringUtils.isNewerVersion("1.2.0", "1.2"));
        assertFalse(StringUtils.isNewerVersion("2.0", "1.9.9"));
        assertTrue(StringUtils.isNewerVersion("", "1.0"));
    }
}
