/*
 * Sets up Logback logging on Android. The constructor makes sure a "log" directory and the named
 * file exist under the app's files directory and empties the file once it exceeds 10,000,000
 * bytes. It then resets the logger context and attaches a Logcat appender to the root logger at
 * INFO. setDebugLevel switches the root level and, the first time debug is turned on, adds an
 * appender that writes to that same file. Setup failures are printed rather than thrown, so
 * construction still succeeds without a usable file.
 */
package com.calvoria.android.common.logging;

import android.content.Context;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.LoggerFactory;

public class LogManagerImpl implements LogManager
{
    private final static String TAG = "LogManagerImpl";
    
    private File logFile;
    
    public LogManagerImpl(Context context, String logFileName)
    {
        File logDir = new File(context.getFilesDir(), "log");
        
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        
        logFile = new File(context.getFilesDir(), "log/" + logFileName);
        
        if (!logFile.exists())
        {
            try {
                logFile.createNewFile();
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        if (!logFile.exists())
        {
            try {
                logFile.createNewFile();
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // The size is checked only here, at construction. For example, a file of 12,000,000 bytes
        // is emptied to 0 before any appender opens it, while one of 9,000,000 bytes is kept and
        // appended to.
        if (logFile.length() > 10000000)
        {
            try {
                FileUtils.write(logFile, "");
            } 
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        try {
            configureLogback();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }        
    }
    
    private void configureLogback() 
    {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

        // Stopping the context clears its existing configuration and appenders, so building this
        // object again does not leave duplicate Logcat appenders attached.
        context.stop();
        
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        
        encoder.setContext(context);
        // Logcat output carries only the thread and message, while the file pattern in
        // setDebugLevel adds time, level and logger name.
        encoder.setPattern("[%thread] %msg%n");
        
        encoder.start();
        
        LogcatAppender logcatAppender = new LogcatAppender();
        
        logcatAppender.setContext(context);
        logcatAppender.setEncoder(encoder);
        logcatAppender.start();
        
        // Attaching to the root logger makes every logger in the app inherit this appender.
        Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        
        rootLogger.addAppender(logcatAppender);
        rootLogger.setLevel(Level.INFO);
    }

    @Override
    public void setDebugLevel(boolean debugLevel)
    {
        Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        
        // The first call with true attaches a file appender, which later calls reuse. Passing
        // false only lowers the level.
        if (rootLogger != null && debugLevel && rootLogger.getAppender("file") == null)
        {
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            
            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            
            encoder.setContext(loggerContext);
            encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
            encoder.start();
            
            FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
            
            fileAppender.setContext(loggerContext);
            fileAppender.setName("file");
            // The appender writes to the same file the constructor prepared, which getLogFile also
            // returns.
            fileAppender.setFile(logFile.getAbsolutePath());
            fileAppender.setEncoder(encoder);
            
            fileAppender.start();            

            rootLogger.addAppender(fileAppender);
        }
        
        // After a later false, the file appender stays attached, so INFO and higher events still
        // reach the file.
        rootLogger.setLevel(debugLevel ? Level.DEBUG : Level.INFO);
    }

    @Override
    public File getLogFile() {
        // Returns the file even if creating it failed in the constructor.
        return logFile;
    }    
}
