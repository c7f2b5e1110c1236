/*
 * Exposes MainModule's SerialNumberGenerator binding. get() forwards to the module method through
 * the static proxy and takes no inputs of its own.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import mitm.common.security.certificate.SerialNumberGenerator;

public final class MainModule_ProvideSerialNumberGeneratorFactory implements Factory<SerialNumberGenerator> 
{
    private final MainModule module;

    public MainModule_ProvideSerialNumberGeneratorFactory(MainModule module) 
    {  
        this.module = module;
    }

    @Override
    public SerialNumberGenerator get() {  
        // Every call goes back to the module, so whether the same generator is shared depends on
        // MainModule.
        return provideSerialNumberGenerator(module);  
    }

    public static MainModule_ProvideSerialNumberGeneratorFactory create(MainModule module) {  
        return new MainModule_ProvideSerialNumberGeneratorFactory(module);  
    }

    /** Proxies {@link MainModule#provideSerialNumberGenerator()}. */  
    public static SerialNumberGenerator provideSerialNumberGenerator(MainModule instance) {
        // A null generator is turned into a NullPointerException at this point.
        return Preconditions.checkNotNullFromProvides(instance.provideSerialNumberGenerator());  
    }
}
