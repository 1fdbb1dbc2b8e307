/*
 * Checks login input formats (email, phone, username) and provides random string and URL encoding
 * helpers.
 */
package cn.sylatec.sso.v2.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.regex.Pattern;

public class ValidatorUtils {
  private static final Pattern EMAIL_PATTERN =
      Pattern.compile("^[a-zA-Z0-9_\\+\\-\\.]+(\\.[a-zA-Z0-9_\\+\\-]+)*@[a-zA-Z0-9]+(\\.?[a-zA-Z0-9\\-]+)*\\.([a-zA-Z]{2,4})$");

  /**
   * Picks each of length characters uniformly from 62 letters and digits using java.util.Random; a
   * length of 0 gives an empty string.
   */
  public static String randomString(int length) {
    String SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    StringBuilder buffer = new StringBuilder(length);
    Random random = new Random();
    char[] symbols = SYMBOLS.toCharArray();

    for (int i = 0; i < length; i++) {
      buffer.append(symbols[random.nextInt(symbols.length)]);
    }

    return buffer.toString();
  }

  public static boolean isEmail(String input) {
    return input != null && input.trim().length() != 0 && EMAIL_PATTERN.matcher(input).matches();
  }

  /**
   * Accepts an email, a phone number, or 1 to 16 characters made of ASCII letters, digits,
   * hyphens, underscores or CJK ideographs U+4E00 to U+9FA5.
   */
  public static boolean isUsername(String input) {
    return isEmail(input)
        || isPhone(input)
        || Pattern.compile("^[a-z\\-A-Z_0-9\u4e00-\u9fa5]{1,16}$").matcher(input).matches();
  }

  public static boolean isPhone(String input) {
    // Requires eleven digits beginning with 1 and a second digit of 3, 4, 5, 7 or 8, e.g.
    // 13812345678.
    return Pattern.compile("^1[34578]\\d{9}$").matcher(input).matches();
  }

  public static String urlEncode(String str) {
    String result = "";

    try {
      result = URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Should never happen
    }

    return result;
  }
}
