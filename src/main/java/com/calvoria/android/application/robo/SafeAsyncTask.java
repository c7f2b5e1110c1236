package com.calvoria.android.application.robo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A background task for the screens. execute() calls onPreExecute on the calling thread, runs
 * call() on a worker thread, and then calls onSuccess or onException, and last onFinally, on the
 * main thread.
 */
public abstract class SafeAsyncTask<T> implements Callable<T>
{
    private final static Logger logger = LoggerFactory.getLogger(SafeAsyncTask.class);

    /*
     * The worker threads are shared by all tasks. A task that waits (for example for the key store
     * passphrase) does not hold up the others.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    public void execute()
    {
        onPreExecute();

        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                T result = null;
                Exception error = null;

                try {
                    result = call();
                }
                catch (Exception e) {
                    error = e;
                }

                final T finalResult = result;
                final Exception finalError = error;

                handler.post(new Runnable()
                {
                    @Override
                    public void run() {
                        finish(finalResult, finalError);
                    }
                });
            }
        });
    }

    /*
     * An exception thrown by onSuccess goes to onException as well.
     */
    private void finish(T result, Exception error)
    {
        try {
            if (error != null) {
                throw error;
            }

            onSuccess(result);
        }
        catch (Exception e) {
            onException(e);
        }
        finally {
            onFinally();
        }
    }

    /**
     * Called on the calling thread before call() starts.
     */
    protected void onPreExecute() {
    }

    /**
     * Called on the main thread with the result of call().
     */
    protected void onSuccess(T result)
    throws Exception
    {
    }

    /**
     * Called on the main thread when call() or onSuccess threw.
     */
    protected void onException(Exception e) {
        logger.error("Error in background task.", e);
    }

    /**
     * Called on the main thread after onSuccess or onException.
     */
    protected void onFinally() {
    }
}
