package com.calvoria.android.application.settings;

import mitm.common.properties.SaveableHierarchicalProperties;

/**
 * SMTP connection, TLS and authentication settings for sending mail. Timeouts are in milliseconds,
 * and 0 means no timeout.
 */
public interface SMTPAccountSettings extends SaveableHierarchicalProperties 
{
	/**
	 * 587 is the standard mail submission port, normally used with STARTTLS rather than SSL from
	 * the first byte.
	 */
	public static final int DEFAULT_PORT = 587;
	
	void setMailAccountOther();
	
	/**
	 * Returns true if the mail account is a GMail account
	 */
    boolean isGMail();
	
	/**
	 * Sets the account type to GMail
	 */
	void setgMail();
	
	void setUsername(String username);

	String getUsername();
	
	void setPassword(String password);

	String getPassword();
	
	/**
	 * Sets the NTLM domain
	 * @param ntlmDomain the NTLM domain
	 */
	void setNTLMDomain(String ntlmDomain);

	/**
	 * Returns the NTLM domain.
	 */
	String getNTLMDomain();

	
	/**
	 * If false the SMTP server does not require authentication
	 * 
	 * @param authenticate true if the connection should be authenticated with the SMTP server
	 */
	void setAuthenticate(boolean authenticate);

	/**
	 * Returns true if authentication is needed for SMTP
	 */
	boolean isAuthenticate();
	
	/**
	 * Sets the debug flag
	 */
	void setDebug(boolean debug);

	/**
	 * Returns the debug flag.
	 */
	boolean isDebug();
	
	/**
	 * SMTP server host
	 * 
	 * @param host host name or IP address
	 */
	void setHost(String host);

	/**
	 * @return Returns the host
	 */
	String getHost();

	void setPort(int port);

	int getPort();
	
	/**
	 * Set to true to enable SSL connections.
	 * 
     * @param enable If set to true, enable SSL connections to the server
     */
    void setEnableSSL(boolean enable);

	/**
	 * SSL here means an encrypted connection from the start, as opposed to upgrading with STARTTLS
	 * below.
	 */
	boolean isEnableSSL();
    
	/**
	 * Set if all certificates should be accepted for the SMTP server. 
	 * If set to true no error is thrown when certificate is not trusted or does 
	 * name does not match host name.  
	 * 
     * @param value if set to true the certificate is trusted
     */
	void setSkipSSLTrustCheck(boolean value);
	
	/**
	 * Returns false is server certificates are checked.	
	 * 
	 */
	boolean isSkipSSLTrustCheck();

	/**
	 * If true, enables the use of the STARTTLS command (if supported 
	 * by the server) to switch the connection to a TLS-protected 
	 * connection before issuing any login commands
	 * 
     * @param enable If set to true, enable the use of the STARTTLS command
     */
    void setEnableStartTLS(boolean enable);

	/**
	 * This only allows the upgrade. Use isStartTLSRequired to make connecting fail when the server
	 * lacks STARTTLS.
	 */
	boolean isEnableStartTLS();

    /**
     * If true, requires the use of the STARTTLS command. 
     * If the server doesn't support the STARTTLS command, 
     * or the command fails, the connect method fails. 
     *  
     * @param required true if STARTTLS is needed
     */
    void setStartTLSRequired(boolean required);

    /**
     * Returns if STARTTLS is needed.
     */
    boolean isStartTLSRequired();
 
    /**
     * Socket read timeout value in milliseconds.
     * 
     * @param timeout The timeout in milliseconds
     */
    void setTimeout(int timeout); 

    /**
     * Returns the socket read timeout value in millisecond.
     * 
     * @return Returns the socket read timeout. 0 means infinite timeout.
     */
    int getTimeout();

    /**
     * Sets the connection timeout in milliseconds.
     * 
     * @param connectTimeout connectTimeout The connect timeout in milliseconds
     */
    void setConnectionTimeout(int connectTimeout);

    /**
     * Returns the connect timeout in milliseconds.
     * 
     * @return Returns the connection timeout in millisecond. Returns 0 if there 
     * is no timeout.
     */
    int getConnectionTimeout();

    /**
     * If true, prevents use of the AUTH PLAIN command.
     * 
     * @param disable If set to true, disables the use of the AUTH PLAIN command.
     */
    void setDisableAuthPlain(boolean disable);

    /**
     * Returns true if disable the use of the AUTH PLAIN command.
     * 
     * @return true if use of the AUTH PLAIN command is disabled
     */
    boolean isDisableAuthPlain();

    /**
     * If true, prevents use of the AUTH LOGIN command.
     * 
     * @param disable If set to true, disables the use of the AUTH LOGIN command.
     */
    void setDisableAuthLogin(boolean disable);

    /**
     * Returns true if disable the use of the AUTH LOGIN command.
     * 
     * @return true if use of the AUTH LOGIN command is disabled
     */
    public boolean isDisableAuthLogin();

    /**
     * If true, prevents use of the AUTH NTLM command.
     * 
     * @param disable If set to true, disables the use of the AUTH NTLM command.
     */
    public void setDisableAuthNTLM(boolean disable);

    /**
     * Returns true if disable the use of the AUTH NTLM command.
     * 
     * @return true if use of the AUTH NTLM command is disabled
     */
    public boolean isDisableAuthNTLM();
    
    /**
     * If true, prevents use of the AUTH DIGEST-MD5 command.
     * 
     * @param disable If set to true, disables the use of the AUTH DIGEST-MD5 command.
     */
    public void setDisableAuthDigest(boolean disable);

    /**
     * Returns true if disable the use of the AUTH DIGEST-MD5 command.
     * 
     * @return true if use of the AUTH DIGEST-MD5 command is disabled
     */
    public boolean isDisableAuthDigest();
}
