package com.calvoria.android.common.security;

import android.os.Build;

/**
 * Place of the fix for the badly seeded SecureRandom of Android 4.1 to 4.3 (API 16 to 18). Newer
 * Android seeds SecureRandom from the kernel itself, and the app needs API 26 or newer, so the fix
 * itself is not carried: apply() only refuses to pass silently on one of those old versions.
 */
public final class PRNGFixes
{
    private PRNGFixes() {
    }

    public static void apply()
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new IllegalStateException("The SecureRandom fix for Android 4.1 to 4.3 is not included.");
        }
    }
}
