// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.PublicKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

import javax.crypto.interfaces.DHKey;

import org.apache.commons.lang.StringUtils;

/**
 * Reads the length and kind of a public key.
 */
public class PublicKeyInspector
{
    /**
     * The key length in bits (for EC the field size), -1 if the key type is unknown.
     */
    public static int getKeyLength(PublicKey publicKey)
    {
        if (publicKey instanceof RSAKey) {
            return ((RSAKey) publicKey).getModulus().bitLength();
        }

        if (publicKey instanceof DSAKey) {
            return ((DSAKey) publicKey).getParams().getP().bitLength();
        }

        if (publicKey instanceof ECKey) {
            return ((ECKey) publicKey).getParams().getCurve().getField().getFieldSize();
        }

        if (publicKey instanceof DHKey) {
            return ((DHKey) publicKey).getParams().getP().bitLength();
        }

        return -1;
    }

    /**
     * A name of the key algorithm for display, for example "RSA" or "EC".
     */
    public static String getFriendlyAlgorithm(PublicKey publicKey)
    {
        if (publicKey instanceof RSAKey) {
            return "RSA";
        }

        if (publicKey instanceof DSAKey) {
            return "DSA";
        }

        if (publicKey instanceof ECKey) {
            return "EC";
        }

        if (publicKey instanceof DHKey) {
            return "DH";
        }

        return StringUtils.defaultString(publicKey.getAlgorithm(), "unknown");
    }
}
