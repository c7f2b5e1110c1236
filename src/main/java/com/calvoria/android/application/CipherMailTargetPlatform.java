/*
 * Lists the platforms the app can target, each with a display name.
 */
package com.calvoria.android.application;

/**
 * Enum with the various target platforms
 *
 */
public enum CipherMailTargetPlatform 
{
    ANDROID("Android"),
    BLACKBERRY("BlackBerry");
    
    private final String friendlyName;
    
    CipherMailTargetPlatform(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * Compares the constant name, not the friendly name, ignoring case. "blackberry" gives
     * BLACKBERRY, while null or any unknown text gives ANDROID.
     */
    public static CipherMailTargetPlatform fromString(String target) 
    {
        for (CipherMailTargetPlatform targetPlatform : CipherMailTargetPlatform.values()) {
            if (targetPlatform.toString().equalsIgnoreCase(target))
                return targetPlatform;
        }
            
        // Default to Android
        return ANDROID;
    }

    public String getFriendlyName() {
        return friendlyName;
    }    
}
