// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

/**
 * The part of a multipart/alternative that is preferred.
 */
public enum AlternativePart
{
    TEXT, HTML
}
