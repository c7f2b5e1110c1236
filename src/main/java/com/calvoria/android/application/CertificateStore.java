package com.calvoria.android.application;

/**
 * Enum containing some of the stores used in the store directory.
 * 
 * 
 *
 */
public enum CertificateStore {
    /**
     * Stores kept in the store directory; each has its own marker annotation.
     */
    ROOT,
    CERTIFICATE,
    TEMP
}
