/*
 * Keeps one SMTP account's connection settings in a hierarchical properties store built on Android
 * SharedPreferences. Each value is read and written under its own key with the "smtp.account."
 * prefix. Typed values go through HierarchicalPropertiesUtils, and each typed getter returns a
 * fixed default when nothing is stored. A checked HierarchicalPropertiesException is rethrown as
 * the unchecked HierarchicalPropertiesRuntimeException, so callers need no try blocks. Username
 * and password are the only reads that catch that runtime error and return null instead, and no
 * method here calls save().
 */
package com.calvoria.android.application.settings;

import android.content.SharedPreferences;

import com.calvoria.android.common.properties.SharedPreferencesHierarchicalProperties;

import mitm.common.properties.HierarchicalPropertiesException;
import mitm.common.properties.HierarchicalPropertiesRuntimeException;
import mitm.common.properties.HierarchicalPropertiesUtils;
import mitm.common.security.crypto.Encryptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic SMTP account description.
 */
public class SMTPAccountSettingsImpl extends SharedPreferencesHierarchicalProperties implements SMTPAccountSettings
{
    /**
     * Used only by getUsername and getPassword, to record a failed read before they return null.
     */
    private final static Logger logger = LoggerFactory.getLogger(SMTPAccountSettingsImpl.class);

    /**
     * Common key prefix; each property key below is this plus a suffix, e.g. HOST_PROP_NAME is
     * "smtp.account.host".
     */
    private final static String BASE = "smtp.account.";
    private final static String HOST_PROP_NAME = BASE + "host";
    private final static String PORT_PROP_NAME = BASE + "port";
    private final static String USERNAME_PROP_NAME = BASE + "username";
    private final static String PASSWORD_PROP_NAME = BASE + "password";
    private final static String AUTHENTICATE_PROP_NAME = BASE + "authenticate";
    private final static String ENABLE_SSL_PROP_NAME = BASE + "enableSSL";
    private final static String SKIP_SSL_TRUST_CHECK_PROP_NAME = BASE + "skipSSLTrustCheck";
    private final static String ENABLE_STARTTLS_PROP_NAME = BASE + "enableStartTLS";
    private final static String STARTTLS_REQUIRED_PROP_NAME = BASE + "startTLSRequired";
    private final static String NTLM_DOMAIN_PROP_NAME = BASE + "ntlmDomain";
    private final static String CONNECTION_TIMEOUT_PROP_NAME = BASE + "connectionTimeout";
    private final static String TIMEOUT_PROP_NAME = BASE + "timeout";
    private final static String DISABLE_AUTH_LOGIN_PROP_NAME = BASE + "disableAuthLogin";
    private final static String DISABLE_AUTH_PLAIN_PROP_NAME = BASE + "disableAuthPlain";
    private final static String DISABLE_AUTH_DIGEST_PROP_NAME = BASE + "disableAuthDigest";
    private final static String DISABLE_AUTH_NTLM_PROP_NAME = BASE + "disableAuthNTLM";
    private final static String DEBUG_PROP_NAME = BASE + "debug";
    // Used for storing the mail account type (gmail/other)
    private final static String MAIL_ACCOUNT_TYPE = BASE + "mailAccountType";

    private final static String OAUTH_PROP_NAME = BASE + "oauth";

    /**
     * The preferences and encryptor go straight to the superclass, which holds all the state; this
     * class has no instance fields of its own.
     */
    public SMTPAccountSettingsImpl(SharedPreferences prefs, Encryptor encryptor) {
        super(prefs, encryptor);
    }

    @Override
    public void setHost(String host) {
        // The final false flag is passed for plain connection values such as the host; only the
        // username and password calls pass true.
        setProperty(HOST_PROP_NAME, host, false);
    }

    @Override
    public String getHost() {
        // No default host is substituted here, unlike the typed getters further down.
        return getProperty(HOST_PROP_NAME, false);
    }

    @Override
    public void setPort(int port) {
        try {
            // Stored through the integer helper so that getPort can read it back as an int; any
            // failure surfaces as the unchecked wrapper.
            HierarchicalPropertiesUtils.setInteger(this, PORT_PROP_NAME, port, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public int getPort() {
        try {
            // When nothing is stored, the interface's DEFAULT_PORT is returned.
            return HierarchicalPropertiesUtils.getInteger(this, PORT_PROP_NAME,
                    DEFAULT_PORT, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setAuthenticate(boolean authenticate) {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, AUTHENTICATE_PROP_NAME, authenticate, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isAuthenticate() {
        try {
            // Authentication defaults to true, so an account with no stored flag reports that it
            // authenticates.
            return HierarchicalPropertiesUtils.getBoolean(this, AUTHENTICATE_PROP_NAME, true, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setUsername(String username) {
        // Passes true for the final flag, like setPassword and unlike every other property in this
        // class; getUsername reads it back with the same flag.
        setProperty(USERNAME_PROP_NAME, username, true);
    }

    @Override
    public String getUsername() {
        String result;

        // Unlike the other getters, a HierarchicalPropertiesRuntimeException here is logged and
        // turned into null, so callers must handle a null username.
        try {
            result = getProperty(USERNAME_PROP_NAME, true);
        }
        catch (HierarchicalPropertiesRuntimeException e) {
            logger.error("Error getting username", e);
            result = null;
        }

        return result;
    }

    @Override
    public void setPassword(String password) {
        setProperty(PASSWORD_PROP_NAME, password, true);
    }

    @Override
    public String getPassword() {
        String result;

        // Same recovery as getUsername: a failed read is logged and yields null instead of
        // propagating.
        try {
            result = getProperty(PASSWORD_PROP_NAME, true);
        }
        catch (HierarchicalPropertiesRuntimeException e) {
            logger.error("Error getting password", e);
            result = null;
        }

        return result;
    }

    @Override
    public void setEnableStartTLS(boolean enableStartTLS)
    {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, ENABLE_STARTTLS_PROP_NAME, enableStartTLS, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isEnableStartTLS()
    {
        try {
            // STARTTLS defaults to enabled, while the separate required flag below defaults to
            // false.
            return HierarchicalPropertiesUtils.getBoolean(this, ENABLE_STARTTLS_PROP_NAME,
                    true, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setStartTLSRequired(boolean startTLSRequired)
    {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, STARTTLS_REQUIRED_PROP_NAME, startTLSRequired, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isStartTLSRequired()
    {
        try {
            return HierarchicalPropertiesUtils.getBoolean(this, STARTTLS_REQUIRED_PROP_NAME,
                    false, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setEnableSSL(boolean enableSSL) {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, ENABLE_SSL_PROP_NAME, enableSSL, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isEnableSSL() {
        try {
            // Defaults to false, as does the trust-check skip flag below.
            return HierarchicalPropertiesUtils.getBoolean(this, ENABLE_SSL_PROP_NAME, false, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setSkipSSLTrustCheck(boolean skipSSLTrustCheck) {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, SKIP_SSL_TRUST_CHECK_PROP_NAME, skipSSLTrustCheck, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isSkipSSLTrustCheck() {
        try {
            return HierarchicalPropertiesUtils.getBoolean(this, SKIP_SSL_TRUST_CHECK_PROP_NAME, false, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setNTLMDomain(String domain) {
        // Stored with the false flag; getNTLMDomain returns it unchanged, with no default.
        setProperty(NTLM_DOMAIN_PROP_NAME, domain, false);
    }

    @Override
    public String getNTLMDomain() {
        return getProperty(NTLM_DOMAIN_PROP_NAME, false);
    }

    @Override
    public void setConnectionTimeout(int connectionTimeout) {
        try {
            HierarchicalPropertiesUtils.setInteger(this, CONNECTION_TIMEOUT_PROP_NAME,
                    connectionTimeout, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public int getConnectionTimeout() {
        try {
            // Defaults to 30 when unset; the value is stored as given, with no unit conversion or
            // range check here.
            return HierarchicalPropertiesUtils.getInteger(this, CONNECTION_TIMEOUT_PROP_NAME,
                    30, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setTimeout(int timeout) {
        try {
            HierarchicalPropertiesUtils.setInteger(this, TIMEOUT_PROP_NAME, timeout, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public int getTimeout() {
        try {
            // Same default of 30 as the connection timeout, but kept under its own key so the two
            // can differ.
            return HierarchicalPropertiesUtils.getInteger(this, TIMEOUT_PROP_NAME,
                    30, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setDisableAuthLogin(boolean disableAuthLogin) {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, DISABLE_AUTH_LOGIN_PROP_NAME, disableAuthLogin, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isDisableAuthLogin() {
        try {
            // All four disable-auth flags default to false, so no mechanism is turned off until
            // one is explicitly set.
            return HierarchicalPropertiesUtils.getBoolean(this, DISABLE_AUTH_LOGIN_PROP_NAME, false, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setDisableAuthPlain(boolean disableAuthPlain) {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, DISABLE_AUTH_PLAIN_PROP_NAME, disableAuthPlain, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isDisableAuthPlain() {
        try {
            return HierarchicalPropertiesUtils.getBoolean(this, DISABLE_AUTH_PLAIN_PROP_NAME, false, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setDisableAuthDigest(boolean disableAuthDigest) {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, DISABLE_AUTH_DIGEST_PROP_NAME, disableAuthDigest, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isDisableAuthDigest() {
        try {
            return HierarchicalPropertiesUtils.getBoolean(this, DISABLE_AUTH_DIGEST_PROP_NAME, false, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setDisableAuthNTLM(boolean disableAuthNTLM) {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, DISABLE_AUTH_NTLM_PROP_NAME, disableAuthNTLM, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isDisableAuthNTLM() {
        try {
            return HierarchicalPropertiesUtils.getBoolean(this, DISABLE_AUTH_NTLM_PROP_NAME, false, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setDebug(boolean debug) {
        try {
            HierarchicalPropertiesUtils.setBoolean(this, DEBUG_PROP_NAME, debug, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isDebug() {
        try {
            // Debug defaults to false.
            return HierarchicalPropertiesUtils.getBoolean(this, DEBUG_PROP_NAME, false, false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public boolean isGMail() {
        boolean result;

        try {
            // Reads the stored type name, falling back to OTHER's name when unset, and compares
            // the parsed enum with GMAIL; for example, an unset value gives OTHER and therefore
            // false. A stored string that names no MailAccountType constant makes valueOf throw
            // IllegalArgumentException, which is not caught here.
            result = MailAccountType.GMAIL == MailAccountType.valueOf(
                    HierarchicalPropertiesUtils.getString(this, MAIL_ACCOUNT_TYPE,
                            MailAccountType.OTHER.name(), false));
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }

        return result;
    }

    @Override
    public void setgMail() {
        try {
            // Stores the enum's name() so that isGMail can parse it back with valueOf.
            HierarchicalPropertiesUtils.setString(this, MAIL_ACCOUNT_TYPE,
                    MailAccountType.GMAIL.name(), false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }

    @Override
    public void setMailAccountOther() {
        try {
            // Overwrites any earlier GMAIL marking, so isGMail returns false afterwards.
            HierarchicalPropertiesUtils.setString(this, MAIL_ACCOUNT_TYPE,
                    MailAccountType.OTHER.name(), false);
        }
        catch (HierarchicalPropertiesException e) {
            throw new HierarchicalPropertiesRuntimeException(e);
        }
    }
}
