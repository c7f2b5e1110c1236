// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread safe State backed by a map.
 */
public class StateImpl implements State
{
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Override
    public void set(String name, Object value)
    {
        if (value == null) {
            values.remove(name);
        }
        else {
            values.put(name, value);
        }
    }

    @Override
    public <T> T get(String name, Class<T> type) {
        return type.cast(values.get(name));
    }
}
