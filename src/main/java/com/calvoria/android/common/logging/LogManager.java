/*
 * Lets callers switch debug logging on or off and locate the log file.
 */
package com.calvoria.android.common.logging;

import java.io.File;

public interface LogManager
{
    void setDebugLevel(boolean debugLevel);
    
    File getLogFile();
}
