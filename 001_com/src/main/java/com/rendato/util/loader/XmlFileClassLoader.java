package com.rendato.util.loader;

import java.io.File;

/**
 * The loader of an .xml file. The file holds no classes; the loader stands for the file's
 * module in the XmlLoadedManager.
 */
public class XmlFileClassLoader extends FileClassLoader {

  public XmlFileClassLoader(File newFile) {
    super(newFile);
  }

  protected byte[] loadClassData(String className) throws ClassNotFoundException {
    throw new ClassNotFoundException(className);
  }
}
