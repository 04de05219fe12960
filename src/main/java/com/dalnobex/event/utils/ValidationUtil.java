/*
 * Provides form input checks through one shared instance.
 */
package com.dalnobex.event.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Input checks of the forms.
 */
public class ValidationUtil {

    private static final ValidationUtil ourInstance = new ValidationUtil();

    public static ValidationUtil getInstance() {
        return ourInstance;
    }

    private ValidationUtil() {
    }

    public boolean validateEmail(@Nullable String email) {
        // Null or empty input returns false before the matcher runs. matches() requires the whole
        // string to fit the email pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
