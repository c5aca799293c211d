/*
 * Loads class bytes from the entries of a jar file, opening the jar for each request and closing
 * it afterwards.
 */
package com.rendato.util.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Loads classes from the entries of a .jar file.
 */
public class JarFileClassLoader extends FileClassLoader {

  public JarFileClassLoader(File newFile) {
    super(newFile);
  }

  protected byte[] loadClassData(String className) throws ClassNotFoundException {
    try (JarFile jar = new JarFile(file)) {
      // Package dots become path slashes, so a.b.C is looked up as the entry a/b/C plus the class
      // extension.
      ZipEntry entry = jar.getEntry(className.replace('.', '/') + FileClassLoaderManager.CLASS_EXT);
      if (entry == null) {
        throw new ClassNotFoundException(className);
      }
      try (InputStream in = jar.getInputStream(entry)) {
        return in.readAllBytes();
      }
    } catch (IOException e) {
      // I/O failures are reported as ClassNotFoundException.
      throw new ClassNotFoundException(className, e);
    }
  }
}
