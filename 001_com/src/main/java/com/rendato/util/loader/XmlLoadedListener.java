package com.rendato.util.loader;

import org.w3c.dom.NodeList;

/**
 * Told by the XmlLoadedManager of the elements with a registered tag found in XML files loaded,
 * reloaded and unloaded from the watched directory. Each pass of reports is enclosed in
 * beginXmlChange and endXmlChange.
 */
public interface XmlLoadedListener {

  public void beginXmlChange();

  public void endXmlChange();

  public void xmlLoaded(String tagName, NodeList tagList, FileClassLoader loader);

  public void xmlReloaded(String tagName, NodeList oldTagList, FileClassLoader oldLoader, NodeList newTagList, FileClassLoader newLoader);

  public void xmlUnloaded(String tagName, NodeList tagList, FileClassLoader loader);
}
