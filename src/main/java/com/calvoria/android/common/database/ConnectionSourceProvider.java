/*
 * Supplies ORMLite connection sources for injection: each get asks the injected open helper
 * provider for a helper and returns that helper's connection source.
 */
package com.calvoria.android.common.database;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import javax.inject.Inject;
import javax.inject.Provider;

public class ConnectionSourceProvider implements Provider<ConnectionSource>
{
    @Inject
    protected Provider<OrmLiteSqliteOpenHelper> openHelperProvider;
    
    @Override
    public ConnectionSource get()
    {
        return openHelperProvider.get().getConnectionSource();
    }
}
