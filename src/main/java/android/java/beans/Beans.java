/*
 * Provides a static bean-instantiation entry point that throws IllegalArgumentException on every
 * call.
 */
package android.java.beans;

public class Beans {

    public static Object instantiate(ClassLoader cls, String beanName) {
      throw new IllegalArgumentException("Not implemented");
    }
}
