package com.ZalteZa.Utils;

import java.util.regex.Pattern;

/**
 * Phone-number check: a mainland mobile number, 11 digits starting 13, 14, 15, 17 or 18 (the
 * rule of ForgottenPasswordActivity.isValidPhone).
 */
public class k {

    private static final Pattern PHONE = Pattern.compile("^1[34578]\\d{9}$");

    public static boolean b(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
