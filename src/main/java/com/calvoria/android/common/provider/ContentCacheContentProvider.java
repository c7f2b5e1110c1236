/*
 * Exposes items held in a ContentCache as read-only files, for URIs of the form base/id/name.
 * getCacheItem takes the first of exactly two path segments as the cache id and fetches the item.
 * getType reports the item's own content type, and openFile opens the item's file. The
 * ContentCache must be injected before any request; otherwise getCacheItem throws
 * IllegalStateException. Insert, update, delete and query do nothing.
 */
package com.calvoria.android.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.calvoria.android.common.cache.ContentCache;
import com.calvoria.android.common.cache.ContentCacheItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentCacheContentProvider extends ContentProvider {

    private static final Logger logger = LoggerFactory.getLogger(ContentCacheContentProvider.class);

    public final static Uri BASE_URI = Uri.parse("content://com.calvoria.android.common.provider.contentcache");

    @Inject
    protected ContentCache contentCache;

    /**
     * Returns null when the segment count is not two or when the cache throws IOException. Only
     * the first segment is used, so the second segment plays no part in the lookup.
     */
    private ContentCacheItem getCacheItem(Uri uri)
    {
        if (contentCache == null) {
            throw new IllegalStateException("ContentCache was not injected");
        }

        logger.debug("Requesting cached item uri: " + uri);

        List<String> segments = uri.getPathSegments();

        if (segments.size() == 2)
        {
            String id = segments.get(0);

            try {
                return contentCache.getItem(id);
            } catch (IOException e) {
                logger.error("Error getting cache item", e);
            }
        }
        else {
            logger.warn("2 segments expected");
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        // Unlike openFile, getType does not catch the IllegalStateException thrown when the cache
        // was not injected.
        ContentCacheItem cacheItem     = getCacheItem(uri);
        String           contentType   = cacheItem != null ? StringUtils.trimToNull(cacheItem.getContentType()) : null;

        logger.debug("Content-type: " + contentType);

        return contentType != null ? contentType : "application/octet-stream";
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
            // A missing cache is caught below like any other error, so openFile returns null
            // instead of throwing.
            ContentCacheItem cacheItem = getCacheItem(uri);

            if (cacheItem != null)
            {
                // The requested mode is ignored; the item's file is always opened read-only.
                result = ParcelFileDescriptor.open(cacheItem.getFile(), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        catch(Exception e) {
            logger.error("Error", e);
        }

        return result;
    }

    public static Uri buildUri(String folderId, String fileName)
    {
        // Example: buildUri("f1", "a.pdf") gives .../contentcache/f1/a.pdf; getCacheItem looks up
        // "f1" and does not read "a.pdf".
        return BASE_URI.buildUpon().appendPath(folderId).appendPath(fileName).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        return 0;
    }
}
