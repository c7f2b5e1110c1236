// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

/**
 * Creates the PKISecurityServices used by one S/MIME handler, selector or CRL updater.
 */
public interface PKISecurityServicesFactory
{
    PKISecurityServices createPKISecurityServices();
}
