// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mime;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * A media type (type/subtype), compared case insensitively.
 */
public class MediaType
{
    public static final MediaType OCTET_STREAM = new MediaType("application", "octet-stream");

    private final String type;
    private final String subtype;

    public MediaType(String type, String subtype)
    {
        this.type = type.toLowerCase(Locale.ROOT);
        this.subtype = subtype.toLowerCase(Locale.ROOT);
    }

    /**
     * Parses "type/subtype" (parameters are not allowed).
     */
    public static MediaType parse(String mediaType)
    throws MimeMediaTypeException
    {
        String type = StringUtils.trimToEmpty(StringUtils.substringBefore(mediaType, "/"));
        String subtype = StringUtils.trimToEmpty(StringUtils.substringAfter(mediaType, "/"));

        if (type.isEmpty() || subtype.isEmpty() || StringUtils.containsAny(subtype, "/;= \t")) {
            throw new MimeMediaTypeException("Not a media type: " + mediaType);
        }

        return new MediaType(type, subtype);
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MediaType)) {
            return false;
        }

        MediaType other = (MediaType) obj;

        return type.equals(other.type) && subtype.equals(other.subtype);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + subtype.hashCode();
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
