package iot.moershu.com.commonlib.utils;

import java.util.regex.Pattern;

/**
 * Format checks of accounts and passwords.
 */
public class VerifyUtils
{

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * An 11-digit mainland China mobile number: 1, then 3 to 9, then nine digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 6 to 16 characters, letters and digits only, with at least one of each.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$");

    public static boolean isEmail(String text)
    {
        // text must not be null; matcher throws on null.
        return EMAIL.matcher(text).matches();
    }

    public static boolean isMobileNumber(String text)
    {
        // Digits only, so "+86" prefixes or spaces fail.
        return MOBILE.matcher(text).matches();
    }

    public static boolean checkPassword(String password)
    {
        return PASSWORD.matcher(password).matches();
    }
}
