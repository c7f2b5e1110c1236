/*
 * Builds a new ORMLite TransactionManager on every get, tied to the connection source of whichever
 * helper the injected provider returns at that moment.
 */
package com.calvoria.android.common.database;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;

import javax.inject.Inject;
import javax.inject.Provider;

public class TransactionManagerProvider implements Provider<TransactionManager>
{
    @Inject
    protected Provider<OrmLiteSqliteOpenHelper> openHelperProvider;

    @Override
    public TransactionManager get()
    {
        return new TransactionManager(openHelperProvider.get().getConnectionSource());
    }
}
