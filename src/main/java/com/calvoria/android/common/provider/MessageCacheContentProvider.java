/*
 * Serves parts of cached messages as read-only files, for URIs of the form
 * base/messageId/part/partId. getCachedPart checks the three segments, finds the message in a
 * MessageCache taken from the activities, and returns the matching part. getType reports the
 * part's content type, and openFile opens the part's content file. A failed lookup is logged and
 * yields null.
 */
package com.calvoria.android.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.calvoria.android.application.activity.Calvoria;
import com.calvoria.android.application.activity.ViewMessageActivity;
import com.calvoria.android.common.cache.CachedMessage;
import com.calvoria.android.common.cache.CachedPart;
import com.calvoria.android.common.cache.MessageCache;
import com.calvoria.android.common.cache.MessageCacheException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Content provider used to expose message parts through a cached file.
 * 
 */
public class MessageCacheContentProvider extends ContentProvider {

    private final static Logger logger = LoggerFactory.getLogger(MessageCacheContentProvider.class);

    public final static Uri BASE_URI = Uri.parse("content://com.calvoria.android.common.provider.messagecache");

    /*
     * Resolved lazily from the activities, see getMessageCache()
     */
    protected MessageCache messageCache;

    /**
     * The fixed middle segment written by the builders and checked by getCachedPart; any other
     * value is rejected.
     */
    private final static String PART_METHOD = "part";
    
    /**
     * Resolved once and then kept. ViewMessageActivity's cache is tried first, then Calvoria's. If
     * both are null this throws IllegalStateException, which openFile does not catch.
     */
    private MessageCache getMessageCache()
    {
        if (messageCache == null)
        {
            messageCache = ViewMessageActivity.getMessageCache();
            
            if (messageCache == null)
            {
                messageCache = Calvoria.getMessageCache();
                
                if (messageCache == null) {
                    throw new IllegalStateException("messageCache was not injected.");
                }
            }
        }
        
        return messageCache;
    }
    
    /*
     * Returns the cached part for the URI. Returns null if not found.
     */
    private CachedPart getCachedPart(Uri uri)
    {
        CachedPart result = null;
        
        List<String> segments = uri.getPathSegments();
        
        // Example: .../messagecache/m1/part/3 gives messageId m1, method part and partId 3. Paths
        // with any other segment count log a warning and return null.
        if (segments.size() == 3)
        {
            String messageId = segments.get(0);
            String method = segments.get(1);
            String partId = segments.get(2);
            
            if (method.equals(PART_METHOD))
            {
                // The IllegalStateException thrown by getMessageCache passes through getType
                // uncaught as well.
                CachedMessage cachedMessage = getMessageCache().getCachedMessage(messageId);
                
                if (cachedMessage != null)
                {
                    result = cachedMessage.getPartById(partId);
                    
                    if (result == null) {
                        logger.warn("part with id " + partId + " not found");
                    }
                }
                else {
                    logger.warn("message with id " + messageId + " not found");
                }
            }
            else {
                logger.warn("part expected");
            }
        }
        else {
            logger.warn("3 segments expected");
        }
    
        return result;
    }
    
    @Override
    public int delete(Uri uri, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        logger.debug("getType URI:" + uri);
        
        CachedPart part = getCachedPart(uri);
        
        // This returns null when the URI cannot be resolved, instead of falling back to a fixed
        // type.
        String contentType = part != null ? part.getContentType() : null;
        
        logger.debug("getType URI:" + uri + " Content-Type: " + contentType);
        
        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        logger.debug("openFile URI:" + uri);
        
        ParcelFileDescriptor result = null;

        try {
            CachedPart part = getCachedPart(uri);
            
            if (part != null)
            {
                // A part can exist without a content file; that case is logged and null is
                // returned.
                File content = part.getContent();
                
                if (content != null)
                {
                    // The content is opened read-only whatever mode was requested.
                    result = ParcelFileDescriptor.open(content, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                else {
                    logger.warn("File is null for URI: " + uri);
                }
            }
        }
        catch(MessageCacheException e) {
            // Only MessageCacheException is caught here; any other runtime exception reaches the
            // caller.
            logger.error("Error openFile", e);
        }
        
        return result;
    }

    public static Uri buildPartUri(String messageId)
    {
        // This builds only messageId/part, which is two segments. getCachedPart needs the part id
        // as a third segment, so this URI must be extended before it can be resolved.
        return BASE_URI.buildUpon().appendPath(messageId).appendPath(PART_METHOD).build();
    }

    public static Uri buildPartUri(String messageId, CachedPart part)
    {
        return BASE_URI.buildUpon().appendPath(messageId).appendPath(PART_METHOD).appendPath(part.getId()).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
