// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that throws an IOException as soon as more than maxBytes bytes have been read.
 */
public class SizeLimitedInputStream extends FilterInputStream
{
    private final long maxBytes;

    private long count;

    public SizeLimitedInputStream(InputStream input, long maxBytes)
    {
        super(input);

        this.maxBytes = maxBytes;
    }

    private void add(long bytesRead)
    throws IOException
    {
        if (bytesRead > 0) {
            count += bytesRead;
        }

        if (count > maxBytes) {
            throw new IOException("The maximum number of bytes (" + maxBytes + ") has been exceeded.");
        }
    }

    @Override
    public int read()
    throws IOException
    {
        int b = super.read();

        if (b != -1) {
            add(1);
        }

        return b;
    }

    @Override
    public int read(byte[] b, int off, int len)
    throws IOException
    {
        int read = super.read(b, off, len);

        add(read);

        return read;
    }

    @Override
    public long skip(long n)
    throws IOException
    {
        long skipped = super.skip(n);

        add(skipped);

        return skipped;
    }

    @Override
    public boolean markSupported() {
        // a reset would make the count wrong
        return false;
    }
}
