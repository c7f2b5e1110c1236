// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.DeferredFileOutputStream;

/**
 * An OutputStream whose content can be read back. Up to the threshold the bytes are kept in memory, beyond it
 * in a temporary file, which close() deletes.
 */
public class ReadableOutputStreamBuffer extends OutputStream
{
    private final DeferredFileOutputStream buffer;

    public ReadableOutputStreamBuffer(int threshold)
    {
        buffer = DeferredFileOutputStream.builder().setThreshold(threshold).setPrefix("buffer")
                .setSuffix(".tmp").get();
    }

    @Override
    public void write(int b)
    throws IOException
    {
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len)
    throws IOException
    {
        buffer.write(b, off, len);
    }

    @Override
    public void flush()
    throws IOException
    {
        buffer.flush();
    }

    /**
     * Ends writing and returns the bytes written so far.
     */
    public InputStream getInputStream()
    throws IOException
    {
        buffer.close();

        return buffer.toInputStream();
    }

    @Override
    public void close()
    throws IOException
    {
        buffer.close();

        if (!buffer.isInMemory()) {
            FileUtils.deleteQuietly(buffer.getFile());
        }
    }
}
