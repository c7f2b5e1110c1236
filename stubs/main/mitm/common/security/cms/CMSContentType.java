// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.cms;

/**
 * The CMS content types that S/MIME uses, and UNKNOWN for anything else.
 */
public enum CMSContentType
{
    SIGNEDDATA, ENVELOPEDDATA, COMPRESSEDDATA, UNKNOWN
}
