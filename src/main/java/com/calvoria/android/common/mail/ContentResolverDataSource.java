/*
 * Exposes content behind an Android URI as a JavaBeans Activation DataSource, with a name and
 * content type supplied by the caller, so mail parts can stream it on demand.
 */
package com.calvoria.android.common.mail;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class ContentResolverDataSource implements DataSource
{
    private final ContentResolver contentResolver;
    private final Uri uri;
    private final String name;
    private final String contentType;
    
    public ContentResolverDataSource(ContentResolver contentResolver, Uri uri, String name, 
            String contentType)
    {
        this.contentResolver = contentResolver;
        this.uri = uri;
        this.name = name;
        this.contentType = contentType;
    }

    @Override
    public InputStream getInputStream() throws IOException 
    {
        // Each call opens a fresh stream from the ContentResolver, and the caller must close it.
        return contentResolver.openInputStream(uri);
    }

    @Override
    public OutputStream getOutputStream() throws IOException 
    {
        // Writing is not supported, and callers get null instead of a stream.
        return null;
    }

    @Override
    public String getContentType() 
    {
        return contentType;
    }

    @Override
    public String getName() 
    {
        return name;
    }
}
