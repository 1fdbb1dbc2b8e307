/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as lowercase hex, 32
 * characters with no separator.
 */
package cn.sylatec.sso.v2.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
  public static String md5(String str) {
    // Stays empty if UTF-8 is unsupported, whereas digestMd5 returns null if MD5 is unavailable.
    String result = "";

    try {
      result = digestMd5(str.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return result;
  }

  private static String digestMd5(byte[] b) {
    String resultString = null;

    try {
      MessageDigest md = MessageDigest.getInstance("MD5");

      md.reset();
      md.update(b);
      resultString = toHexString(md.digest(), "");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    return resultString;
  }

  public static String toHexString(byte[] b, String separator) {
    String result = null;

    if (b != null && b.length > 0) {
      final StringBuilder hexString = new StringBuilder();

      for (byte aB : b) {
        // Masking with 0xFF maps a signed byte to 0..255, so -1 prints ff; values under 16, such
        // as 10, print "a", so a zero is prefixed to give 0a.
        String hex = Integer.toHexString(0xFF & aB);

        if (hex.length() == 1) {
          hexString.append('0');
        }

        hexString.append(hex).append(separator);
      }

      result = hexString.toString();
    }

    return result;
  }
}
