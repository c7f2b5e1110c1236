/*
 * Persists LDAP server settings in a NamedBlobManager, one blob per server, under a fixed category
 * and keyed by the settings name. addOrUpdate turns the whole settings object into bytes with Java
 * serialization, which runs LDAPServerSettingsImpl's writeObject, and stores them in the blob,
 * creating the blob first if none exists. The read methods turn the blob bytes back into objects
 * through toLDAPServerSettings. Blob and I/O exceptions are rethrown wrapped in
 * DirectoryException.
 */
package com.calvoria.android.common.directory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import mitm.common.properties.NamedBlob;
import mitm.common.properties.NamedBlobException;
import mitm.common.properties.NamedBlobManager;
import mitm.common.util.Check;
import mitm.common.util.CollectionUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SerializationUtils;

public class LDAPServerSettingsManagerImpl implements LDAPServerSettingsManager
{
    
    /**
     * Every entry is stored and listed under this category, so changing it would hide settings
     * already saved under the old one.
     */
    private final String NAMED_BLOB_CATEGORY = "LDAPServerSettings";
    
    private final NamedBlobManager namedBlobManager;
    
    public LDAPServerSettingsManagerImpl(NamedBlobManager namedBlobManager) 
    {
        Check.notNull(namedBlobManager, "namedBlobManager");
        
        this.namedBlobManager = namedBlobManager;
    }
    
    /*
     * Returns a new LDAPServerSettings with all default values (not yet initialized)
     */
    @Override
    public LDAPServerSettings createLDAPServerSettings(String name)
            throws DirectoryException
    {
        return new LDAPServerSettingsImpl(name);
    }
    
    /*
     * Adds a new ldap server or updates an existing one
     */
    @Override
    public void addOrUpdate(LDAPServerSettings serverSettings)
            throws DirectoryException
    {
        Check.notNull(serverSettings, "serverSettings");
        
        try {
            // The name is the key, so saving settings whose name matches an existing entry
            // overwrites that entry.
            NamedBlob namedBlob = namedBlobManager.get(NAMED_BLOB_CATEGORY, serverSettings.getName());
            
            if (namedBlob == null)
            {
                namedBlob = namedBlobManager.create(NAMED_BLOB_CATEGORY, serverSettings.getName());
            }

            // The full object, password included, is stored in serialized form, replacing the
            // blob's previous content.
            namedBlob.store(new ByteArrayInputStream(SerializationUtils.serialize(serverSettings)));
            
            namedBlobManager.update(namedBlob);
        }
        catch(NamedBlobException e) {
            throw new DirectoryException(e);
        }
        catch(IOException e) {
            throw new DirectoryException(e);
        }
    }

    @Override
    public LDAPServerSettings getServerSettings(String name)
            throws DirectoryException
    {
        try {
            // When no blob has this name, toLDAPServerSettings gets null and the method returns
            // null instead of throwing.
            return toLDAPServerSettings(namedBlobManager.get(NAMED_BLOB_CATEGORY, name));
        }
        catch (NamedBlobException e) {
            throw new DirectoryException(e);
        }
    }
    
    @Override
    public void deleteServerSettings(String name)
            throws DirectoryException
    {
        try {
            namedBlobManager.delete(NAMED_BLOB_CATEGORY, name);
        }
        catch (NamedBlobException e) {
            throw new DirectoryException(e);
        }
    }

    /*
     * Returns a list with all the configured LDAP servers.
     */
    @Override
    public List<LDAPServerSettings> getAllServerSettings()
            throws DirectoryException
    {
        try {
            List<LDAPServerSettings> result = new LinkedList<LDAPServerSettings>();
            
            List<NamedBlob> namedBlobs = namedBlobManager.getByCategory(NAMED_BLOB_CATEGORY, null, null);

            // A null or empty list of blobs yields an empty result list, never null.
            if (CollectionUtils.isNotEmpty(namedBlobs))
            {
                for (NamedBlob namedBlob : namedBlobs) {
                    result.add(toLDAPServerSettings(namedBlob));
                }
            }
            
            return result;
        }
        catch(NamedBlobException e)
        {
            throw new DirectoryException(e);
        }
    }
    
    /**
     * Returns null for a null blob. The input stream is closed in the finally block even when
     * deserialization fails. Only an IOException from getInputStream is wrapped here; failures
     * inside SerializationUtils.deserialize, including the version check in readObject, pass
     * through unchanged.
     */
    private LDAPServerSettings toLDAPServerSettings(NamedBlob namedBlob) 
            throws DirectoryException
    {
        if (namedBlob == null) {
            return null;
        }
        
        try {        
            InputStream input = namedBlob.getInputStream();

            try {
                return (LDAPServerSettings) SerializationUtils.deserialize(input);
            }
            finally {
                IOUtils.closeQuietly(input);
            }
        }
        catch(IOException e) {
            throw new DirectoryException(e);
        }
    }    
}
