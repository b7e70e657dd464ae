package com.fenvetra.ee.util.serialize;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An {@link ObjectInputStream} which specifically uses {@link com.fenvetra.ee.util.serialize.ObjectStreamClassValidator} to validate classes.
 *
 *
 */
public final class LookAheadObjectInputStream extends ObjectInputStream {

/**
 * Shared by every stream in the process, so replacing it through setValidator changes validation
 * for all later reads.
 */
private static ObjectStreamClassValidator validator = new DefaultObjectStreamClassValidator();

  /**
   * Use a different {@link ObjectStreamClassValidator}.
   * <p/> Default value is {@link DefaultObjectStreamClassValidator}
   * <p/> Use only if you know what you're doing.
   *
   * @param validator The {@link com.fenvetra.ee.util.serialize.ObjectStreamClassValidator} to use for validation
   */
  public static void setValidator(ObjectStreamClassValidator validator) {
    if (validator == null) {
      throw new IllegalArgumentException("Validator cannot be null");
    }
    LookAheadObjectInputStream.validator = validator;

  }

  public LookAheadObjectInputStream(InputStream inputStream) throws IOException {
    super(inputStream);
  }

  @Override
  protected final Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    // Validation runs before the class is loaded, so a rejected name throws InvalidClassException
    // and is never initialized.
    validator.validate(desc);
    // Passing false leaves static initializers unrun at resolve time; the context class loader is
    // used instead of the caller's loader.
    return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
  }

}
