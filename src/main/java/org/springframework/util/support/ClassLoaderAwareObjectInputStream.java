package org.springframework.util.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Special ObjectInputStream which uses a given ClassLoader for loading Classes.
 */
final class ClassLoaderAwareObjectInputStream extends ObjectInputStream {

  private ClassLoader classLoader;

  ClassLoaderAwareObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
    // The superclass constructor reads the stream header at once, so malformed input fails here
    // with an IOException.
    super(in);
    this.classLoader = classLoader;
  }
  
  @Override
  public final Class<?> resolveClass(ObjectStreamClass classDesc) throws IOException, ClassNotFoundException {
    // Passing false loads the class without running its static initializers; a null loader makes
    // forName search the bootstrap loader.
    Class<?> result = null;
    try {
      result = Class.forName(classDesc.getName(), false, classLoader);
    } catch (ClassNotFoundException e) {
      // Not visible to the given loader: the default resolution below takes it.
    }
    if (result == null) {
      result = super.resolveClass(classDesc);
    }
    return result;
  }
}
