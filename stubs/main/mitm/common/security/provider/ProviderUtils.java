// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.provider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.security.Provider;
import java.security.Security;

/**
 * Tells about the installed JCE providers.
 */
public class ProviderUtils
{
    /**
     * Writes every installed provider, in order of preference, with the services it offers, and
     * closes the writer.
     */
    public static void printProviderDetails(Writer writer)
    throws IOException
    {
        PrintWriter out = new PrintWriter(writer);

        try {
            for (Provider provider : Security.getProviders())
            {
                out.println("Provider: " + provider.getName() + " " + provider.getVersionStr() + " (" +
                        provider.getInfo() + ")");

                for (Provider.Service service : provider.getServices()) {
                    out.println("    " + service.getType() + "." + service.getAlgorithm() + " = " +
                            service.getClassName());
                }
            }
        }
        finally {
            out.close();
        }

        if (out.checkError()) {
            throw new IOException("Error writing the provider details.");
        }
    }
}
