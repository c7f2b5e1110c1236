/*
 * Dagger module that binds PasswordProvider to a CachingPasswordProvider built from key store
 * settings, the Android Context, a PassphraseEncryptor and a KeyStorePasswordManager.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.application.other.CachingPasswordProvider;
import com.calvoria.android.application.other.KeyStorePasswordManager;
import com.calvoria.android.application.other.PassphraseEncryptor;
import com.calvoria.android.application.settings.KeyStoreSettings;

import dagger.Provides;

import javax.inject.Provider;

import mitm.common.security.password.PasswordProvider;

@dagger.Module
public class ReleaseModule 
{
    public ReleaseModule() {
    }

    /**
     * KeyStoreSettings arrives as a Provider rather than a value, so the settings are not resolved
     * here. Each call creates a new CachingPasswordProvider.
     */
    @Provides
    PasswordProvider providePasswordProvider(Provider<KeyStoreSettings> settingsProvider, Context context, 
            PassphraseEncryptor passphraseEncryptor, KeyStorePasswordManager passwordManager)
    {
        return new CachingPasswordProvider(settingsProvider, context, passphraseEncryptor, passwordManager);
    }
}
