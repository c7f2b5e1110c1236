/*
 * Downloads CRLs over HTTP or HTTPS. canHandle accepts a URI only when its scheme is http or https
 * and the download parameters enable HTTP, and downloadCRLs checks that before any network work.
 * The fetch opens a GET connection and schedules two tasks on the shared executor to fire after
 * the total timeout. It then copies at most the configured byte count of the response into a
 * buffer and parses that buffer into CRLs. The finally block closes the streams, cancels both
 * tasks and disconnects on every path, so no timeout work stays pending after a download.
 */
package com.calvoria.android.common.security.crl;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mitm.common.scheduler.FutureUtils;
import mitm.common.scheduler.HTTPMethodAbortTimeoutTask;
import mitm.common.scheduler.InputStreamTimeoutTask;
import mitm.common.scheduler.NamedRunnableFuture;
import mitm.common.security.SecurityFactoryFactoryException;
import mitm.common.security.crl.CRLDownloadHandler;
import mitm.common.security.crl.CRLDownloadParameters;
import mitm.common.security.crl.CRLUtils;
import mitm.common.util.Check;
import mitm.common.util.ReadableOutputStreamBuffer;
import mitm.common.util.SizeLimitedInputStream;
import mitm.common.util.SizeUtils;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTTPCRLDownloadHandler implements CRLDownloadHandler
{
    private static final Logger logger = LoggerFactory.getLogger(HTTPCRLDownloadHandler.class);

    /**
     * Message prefix for the timeout IOException; the URI is appended to it.
     */
    public static final String TIMEOUT_ERROR = "A timeout has occured while downloading CRL from: ";
    
    private final String TAG = "HTTPCRLDownloadHandler";
    
    /*
     * The default number of bytes that will be kept in memory.
     */
    private static final int DEFAULT_MEM_THRESHOLD = 64 * SizeUtils.KB;
    
    /*
     * The number of bytes that will be kept in memory.
     */
    private int memThreshold = DEFAULT_MEM_THRESHOLD;
    
    /*
     * The executor service
     */
    private final ScheduledExecutorService executorService;
    
    /*
     * The download parameters
     */
    private final CRLDownloadParameters downloadParameters;
    
    /**
     * Both arguments are required; the executor runs the timeout tasks of every download made by
     * this handler.
     */
    public HTTPCRLDownloadHandler(ScheduledExecutorService executorService, 
            CRLDownloadParameters downloadParameters)
    {
        Check.notNull(executorService, "executorService");
        Check.notNull(downloadParameters, "downloadParameters");
        
        this.executorService = executorService;
        this.downloadParameters = downloadParameters;
    }
    
    @Override
    public boolean canHandle(URI uri)
    {
        Check.notNull(uri, "uri");

        String scheme = uri.getScheme();
        
        // getScheme is null for a relative URI, so that case is rejected first; the comparison
        // ignores case, so "HTTPS" is accepted too.
        return scheme != null && 
               (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) && 
               downloadParameters.isHttpEnabled();
    }

    @Override
    public Collection<? extends CRL> downloadCRLs(URI uri) throws IOException, CRLException
    {
        // Also rejects http URIs when HTTP downloads are disabled in the parameters.
        if (!canHandle(uri)) {
            throw new IllegalArgumentException("The uri cannot be handled by this handler.");
        }

        Collection<? extends CRL> crls = internalDownloadCRLs(uri);
        
        // A null parse result becomes an empty list, so callers never receive null.
        if (crls == null) {
            crls = new LinkedList<CRL>();
        }
        
        return crls;
    }
    
    private Collection<? extends CRL> internalDownloadCRLs(URI uri) throws IOException, CRLException
    {
        String uriString = uri.toString();

        HttpURLConnection connection = null;

        ReadableOutputStreamBuffer buffer = null;
        InputStream inputStream = null;

        NamedRunnableFuture<Void> abortTask = null;
        NamedRunnableFuture<Void> inputStreamTimeoutTask = null;

        try
        {
            URL url = new URL(uriString);
            
            connection = (HttpURLConnection) url.openConnection();
            
            // Connect and read are each limited to 10 seconds, separately from the total timeout
            // that the scheduled tasks enforce.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            
            abortTask = new HTTPMethodAbortTimeoutTask(connection, HTTPCRLDownloadHandler.class.getName());
            
            // Runs after the total timeout in milliseconds unless the finally block cancels it
            // first.
            executorService.schedule(abortTask, downloadParameters.getTotalTimeout(), 
                    TimeUnit.MILLISECONDS);
            
            // Sends the request; the status code is only logged, and HttpURLConnection makes
            // getInputStream throw IOException for error statuses.
            int responseCode = connection.getResponseCode();
            Log.d(TAG,"status: "+ responseCode);
            
            inputStream = connection.getInputStream();

            if (inputStream == null)
            {
                throw new IOException("Response body is null.");
            }
            
            /*
             * Also set a timeout on the InputStream which will interrupt the IO after the
             * total timeout.
             */
            inputStreamTimeoutTask = new InputStreamTimeoutTask(inputStream, HTTPCRLDownloadHandler.class.getName());
            
            executorService.schedule(inputStreamTimeoutTask, downloadParameters.getTotalTimeout(), 
                    TimeUnit.MILLISECONDS);
            
            // Reading stops being allowed past maxBytes, so an oversized response cannot fill the
            // buffer without limit.
            InputStream sizeLimitedInputStream = new SizeLimitedInputStream(inputStream, 
                    downloadParameters.getMaxBytes());

            buffer = new ReadableOutputStreamBuffer(memThreshold);

            // The whole body is buffered before parsing, so the parser never reads from the
            // network directly.
            IOUtils.copy(sizeLimitedInputStream, buffer);
            
            // If either timeout task has already run, the copy may have ended because the task
            // fired, so the data is treated as incomplete and reported as a timeout even though
            // the copy returned normally.
            if (abortTask.isDone() || inputStreamTimeoutTask.isDone()) {
                throw new IOException(TIMEOUT_ERROR + uri);
            }
            
            InputStream in = buffer.getInputStream();
            
            Collection<? extends CRL> crls;
            
            try {
                crls = CRLUtils.readCRLs(in);
                Log.d(TAG,"number of crls "+ crls.size());
            }
            finally {
                // Closes the buffer's stream whether or not parsing succeeds.
                IOUtils.closeQuietly(in);
            }
            
            // An empty result is only logged; it is still returned as a normal result.
            if (crls == null || crls.size() == 0) {
                logger.debug("No CRLs found in the downloaded stream.");
            }
            
            return crls;
        }
        catch(CertificateException e) {
            throw new CRLException(e);
        }
        catch (NoSuchProviderException e) {
            throw new CRLException(e);
        }
        catch (SecurityFactoryFactoryException e) {
            throw new CRLException(e);
        }
        finally
        {
            // Runs on success and on every exception; closeQuietly and cancelQuietly accept the
            // null values left when a failure happens before a resource was created.
            IOUtils.closeQuietly(buffer);
            IOUtils.closeQuietly(inputStream);
            FutureUtils.cancelQuietly(abortTask, false);
            FutureUtils.cancelQuietly(inputStreamTimeoutTask, false);
            if (connection != null) {
                // The error stream is closed as well, since it holds the body when the server
                // returned an error status.
                IOUtils.closeQuietly(connection.getErrorStream());
                connection.disconnect();
            }
        }
    }    
    
    /**
     * Applies to downloads started after the call; the value sets how much of a response the
     * buffer keeps in memory.
     */
    public void setMemThreshold(int memThreshold) {
        this.memThreshold = memThreshold;
    }
}
