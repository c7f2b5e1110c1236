/*
 * Supplies a PasswordProvider from ReleaseModule. get() resolves the Context, PassphraseEncryptor
 * and KeyStorePasswordManager, but passes the KeyStoreSettings provider on unresolved, to match
 * the Provider parameter of the module method. The static proxy calls
 * ReleaseModule.providePasswordProvider and throws NullPointerException on a null result. Because
 * that method always constructs a CachingPasswordProvider, every get() of this factory yields a
 * new instance.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.application.other.KeyStorePasswordManager;
import com.calvoria.android.application.other.PassphraseEncryptor;
import com.calvoria.android.application.settings.KeyStoreSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.password.PasswordProvider;

public final class ReleaseModule_ProvidePasswordProviderFactory implements Factory<PasswordProvider> 
{
    private final ReleaseModule module;
    /**
     * Stored and forwarded as a Provider. Calling get() on it inside this factory would read the
     * key store settings now, instead of leaving that to the CachingPasswordProvider that receives
     * it.
     */
    private final Provider<KeyStoreSettings> keyStoreSettingsProvider;
    private final Provider<Context> contextProvider;
    private final Provider<PassphraseEncryptor> passphraseEncryptorProvider;
    private final Provider<KeyStorePasswordManager> keyStorePasswordManagerProvider;

    public ReleaseModule_ProvidePasswordProviderFactory(
        ReleaseModule module,
        Provider<KeyStoreSettings> keyStoreSettingsProvider, Provider<Context> contextProvider,
        Provider<PassphraseEncryptor> passphraseEncryptorProvider,
        Provider<KeyStorePasswordManager> keyStorePasswordManagerProvider) 
    {  
        this.module = module;

        this.keyStoreSettingsProvider = keyStoreSettingsProvider;

        this.contextProvider = contextProvider;

        this.passphraseEncryptorProvider = passphraseEncryptorProvider;

        this.keyStorePasswordManagerProvider = keyStorePasswordManagerProvider;
    }

    @Override
    public PasswordProvider get() 
    {  
        // Only keyStoreSettingsProvider is passed without get(). The other three are resolved on
        // each call, left to right: context, encryptor, then password manager.
        return providePasswordProvider(module,
            keyStoreSettingsProvider, contextProvider.get(), 
            passphraseEncryptorProvider.get(), keyStorePasswordManagerProvider.get());  
    }

    public static ReleaseModule_ProvidePasswordProviderFactory create(ReleaseModule module,
            Provider<KeyStoreSettings> keyStoreSettingsProvider, Provider<Context> contextProvider,
            Provider<PassphraseEncryptor> passphraseEncryptorProvider,
            Provider<KeyStorePasswordManager> keyStorePasswordManagerProvider) 
    {  
        // Equivalent to calling the constructor with the same five arguments in the same order.
        return new ReleaseModule_ProvidePasswordProviderFactory(
            module, keyStoreSettingsProvider, contextProvider, passphraseEncryptorProvider, keyStorePasswordManagerProvider);  
    }

    /** Proxies {@link ReleaseModule#providePasswordProvider(Provider, Context, PassphraseEncryptor, KeyStorePasswordManager)}. */  
    public static PasswordProvider providePasswordProvider(ReleaseModule instance, Provider<KeyStoreSettings> settingsProvider, 
        Context context, PassphraseEncryptor passphraseEncryptor, KeyStorePasswordManager passwordManager) {
        // A null PasswordProvider from the module throws NullPointerException here instead of
        // reaching the injected class.
        return Preconditions.checkNotNullFromProvides(instance.providePasswordProvider(settingsProvider, context,
            passphraseEncryptor, passwordManager));  
    }
}
