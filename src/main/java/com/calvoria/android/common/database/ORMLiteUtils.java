/*
 * Wraps a value in an ORMLite SelectArg so a query passes it as a bound parameter instead of
 * writing it into the SQL text.
 */
package com.calvoria.android.common.database;

import com.j256.ormlite.stmt.SelectArg;

public class ORMLiteUtils
{
    public static SelectArg createArg(Object value) 
    {
        SelectArg arg = new SelectArg();
        arg.setValue(value);
        
        return arg;
    }
}
