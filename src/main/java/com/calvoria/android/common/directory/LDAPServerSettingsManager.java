package com.calvoria.android.common.directory;

import java.util.List;

/**
 * Persists LDAP server settings by name.
 */
public interface LDAPServerSettingsManager 
{
    /*
     * Returns a new LDAPServerSettings with all default values (not yet initialized)
     */
    LDAPServerSettings createLDAPServerSettings(String name)
            throws DirectoryException;

    /*
     * Adds a new ldap server or updates an existing one
     */
    void addOrUpdate(LDAPServerSettings serverSettings)
            throws DirectoryException;
    
    /**
     * Looks up settings by the name they were created with.
     */
    LDAPServerSettings getServerSettings(String name)
            throws DirectoryException;
    
    /**
     * Removes the settings stored under the given name.
     */
    void deleteServerSettings(String name)
            throws DirectoryException;

    /*
     * Returns a list with all the configured LDAP servers.
     */
    List<LDAPServerSettings> getAllServerSettings()
            throws DirectoryException;
}
