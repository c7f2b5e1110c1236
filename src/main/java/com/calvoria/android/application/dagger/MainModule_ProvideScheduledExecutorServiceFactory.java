/*
 * Exposes MainModule's ScheduledExecutorService binding. It needs no other dependencies, so get()
 * just forwards to the module through the static proxy.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledExecutorService;

public final class MainModule_ProvideScheduledExecutorServiceFactory 
implements Factory<ScheduledExecutorService>
{
    private final MainModule module;

    public MainModule_ProvideScheduledExecutorServiceFactory(MainModule module) 
    {  
        this.module = module;
    }

    @Override
    public ScheduledExecutorService get() {  
        // Reaches the module on every call; whether the same executor comes back is decided by
        // MainModule, not here.
        return provideScheduledExecutorService(module);  
    }

    public static MainModule_ProvideScheduledExecutorServiceFactory create(MainModule module) {  
        return new MainModule_ProvideScheduledExecutorServiceFactory(module);  
    }

    /** Proxies {@link MainModule#provideScheduledExecutorService()}. */  
    public static ScheduledExecutorService provideScheduledExecutorService(MainModule instance) {
        // A null executor from the module fails here with NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideScheduledExecutorService());  
    }
}
