/*
 * Choices for how a client authenticates when it binds to an LDAP server.
 */
package com.calvoria.android.common.directory;

public enum LDAPBindAuthMode {
    NO_BIND,
    SIMPLE,
    SASL_ANONYMOUS,
    SASL_CRAMMD5,
    SASL_DIGESTMD5,
    SASL_PLAIN
}
