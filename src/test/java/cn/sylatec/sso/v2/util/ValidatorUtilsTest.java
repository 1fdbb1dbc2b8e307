/*
 * Pins what ValidatorUtils accepts: 13812345678 is a phone while 12812345678 and a 10-digit number
 * are not; an email needs a dotted domain and no leading space; a username may be an email, a
 * phone or a name of letters, digits, underscore or Chinese characters, but not one with spaces or
 * of 19 characters.
 */
package cn.sylatec.sso.v2.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorUtilsTest {
    @Test
    public void phone() {
        assertTrue(ValidatorUtils.isPhone("13812345678"));
        assertFalse(ValidatorUtils.isPhone("12812345678"));
        assertFalse(ValidatorUtils.isPhone("1381234567"));
    }

    @Test
    public void email() {
        assertTrue(ValidatorUtils.isEmail("doc.tor@mail.example.com"));
        assertFalse(ValidatorUtils.isEmail(" doctor@mail.example.com"));
        assertFalse(ValidatorUtils.isEmail("doctor@mail"));
    }

    @Test
    public void usernameIsAnEmailAPhoneOrAShortName() {
        assertTrue(ValidatorUtils.isUsername("doctor@mail.example.com"));
        assertTrue(ValidatorUtils.isUsername("13812345678"));
        assertTrue(ValidatorUtils.isUsername("王医生_01"));
        assertFalse(ValidatorUtils.isUsername("name with space"));
        assertFalse(ValidatorUtils.isUsername("a234567890123456789"));
    }
}
