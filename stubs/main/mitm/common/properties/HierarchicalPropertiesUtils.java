// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.properties;

import org.apache.commons.codec.binary.Base64;

/**
 * Typed access to HierarchicalProperties. Values are stored as strings: numbers and booleans in their
 * decimal/"true"/"false" form, binary values Base64 encoded. A get returns the default when the property
 * is not set.
 */
public class HierarchicalPropertiesUtils
{
    public static String getString(HierarchicalProperties properties, String name, String defaultValue,
            boolean decrypt)
    throws HierarchicalPropertiesException
    {
        String value = properties.getProperty(name, decrypt);

        return value != null ? value : defaultValue;
    }

    public static void setString(HierarchicalProperties properties, String name, String value, boolean encrypt)
    throws HierarchicalPropertiesException
    {
        properties.setProperty(name, value, encrypt);
    }

    public static Boolean getBoolean(HierarchicalProperties properties, String name, Boolean defaultValue,
            boolean decrypt)
    throws HierarchicalPropertiesException
    {
        String value = properties.getProperty(name, decrypt);

        return value != null ? Boolean.valueOf(value.trim()) : defaultValue;
    }

    public static void setBoolean(HierarchicalProperties properties, String name, Boolean value, boolean encrypt)
    throws HierarchicalPropertiesException
    {
        properties.setProperty(name, value != null ? value.toString() : null, encrypt);
    }

    public static Integer getInteger(HierarchicalProperties properties, String name, Integer defaultValue,
            boolean decrypt)
    throws HierarchicalPropertiesException
    {
        String value = properties.getProperty(name, decrypt);

        try {
            return value != null ? Integer.valueOf(value.trim()) : defaultValue;
        }
        catch (NumberFormatException e) {
            throw new HierarchicalPropertiesException("Property " + name + " is not an integer: " + value, e);
        }
    }

    public static void setInteger(HierarchicalProperties properties, String name, Integer value, boolean encrypt)
    throws HierarchicalPropertiesException
    {
        properties.setProperty(name, value != null ? value.toString() : null, encrypt);
    }

    public static Long getLong(HierarchicalProperties properties, String name, Long defaultValue,
            boolean decrypt)
    throws HierarchicalPropertiesException
    {
        String value = properties.getProperty(name, decrypt);

        try {
            return value != null ? Long.valueOf(value.trim()) : defaultValue;
        }
        catch (NumberFormatException e) {
            throw new HierarchicalPropertiesException("Property " + name + " is not a long: " + value, e);
        }
    }

    public static void setLong(HierarchicalProperties properties, String name, Long value, boolean encrypt)
    throws HierarchicalPropertiesException
    {
        properties.setProperty(name, value != null ? value.toString() : null, encrypt);
    }

    public static byte[] getBinary(HierarchicalProperties properties, String name, byte[] defaultValue,
            boolean decrypt)
    throws HierarchicalPropertiesException
    {
        String value = properties.getProperty(name, decrypt);

        return value != null ? Base64.decodeBase64(value) : defaultValue;
    }

    public static void setBinary(HierarchicalProperties properties, String name, byte[] value, boolean encrypt)
    throws HierarchicalPropertiesException
    {
        properties.setProperty(name, value != null ? Base64.encodeBase64String(value) : null, encrypt);
    }
}
