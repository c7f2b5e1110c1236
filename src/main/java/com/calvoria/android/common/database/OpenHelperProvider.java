/*
 * Returns the ORMLite open helper registered for the injected context through OpenHelperManager;
 * unlike DatabaseHelperProvider, it returns the base type without a cast.
 */
package com.calvoria.android.common.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import javax.inject.Inject;
import javax.inject.Provider;

public class OpenHelperProvider implements Provider<OrmLiteSqliteOpenHelper>
{
    @Inject
    protected Context context;
    
    @Override
    public OrmLiteSqliteOpenHelper get()
    {
        return OpenHelperManager.getHelper(context);
    }
}
