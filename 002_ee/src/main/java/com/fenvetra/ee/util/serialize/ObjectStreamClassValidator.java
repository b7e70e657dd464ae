/*
 * Rejects stream classes whose element class name starts with none of the subclass's whitelist
 * prefixes by throwing InvalidClassException, and returns quietly when the name is accepted.
 */
package com.fenvetra.ee.util.serialize;

import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.util.Collection;

/**
 * Provide additional security check for {@link java.io.ObjectInputStream}.
 *
 *
 */
public abstract class ObjectStreamClassValidator {

  public final void validate(ObjectStreamClass objectStreamClass) throws InvalidClassException {
    String encodedClassName = objectStreamClass.getName();
    int nameStartIndex;

    if (encodedClassName.indexOf('[') != -1) {
      // Array descriptors skip the last '[' and the type letter after it: "[[Ljava.lang.String;"
      // gives start 3 and "java.lang.String;".
      nameStartIndex = encodedClassName.lastIndexOf('[') + 2;
    } else {
      nameStartIndex = 0;
    }

    String className = encodedClassName.substring(nameStartIndex);
    // A primitive array such as "[I" leaves an empty name, which passes without any prefix check.
    if (! className.isEmpty()) {
      for (String whitelistEntry : whitelist()) {
        if (className.startsWith(whitelistEntry)) {
          return;
        }
      }
      throw new InvalidClassException("Unauthorized deserialization attempt", encodedClassName);
    }
  }

  protected abstract Collection<String> whitelist();
}
