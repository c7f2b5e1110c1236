/*
 * Returns the ORMLite helper registered for the injected context, cast to DatabaseHelper; the cast
 * succeeds only when DatabaseHelper is the helper class ORMLite is set up to build.
 */
package com.calvoria.android.common.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class DatabaseHelperProvider implements Provider<DatabaseHelper>
{
    @Inject
    protected Context context;
    
    @Override
    public DatabaseHelper get()
    {
        return (DatabaseHelper) OpenHelperManager.getHelper(context);
    }
}
