package com.rendato.util.loader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Loads the one class held in a .class file: the class whose simple name is the file's name.
 */
public class ClassFileClassLoader extends FileClassLoader {

  public ClassFileClassLoader(File newFile) {
    super(newFile);
  }

  protected byte[] loadClassData(String className) throws ClassNotFoundException {
    String simpleName = className.substring(className.lastIndexOf('.') + 1);
    if (!file.getName().equals(simpleName + FileClassLoaderManager.CLASS_EXT)) {
      throw new ClassNotFoundException(className);
    }
    try {
      return Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      throw new ClassNotFoundException(className, e);
    }
  }
}
