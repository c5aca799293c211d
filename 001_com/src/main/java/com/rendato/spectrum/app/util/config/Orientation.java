package com.rendato.spectrum.app.util.config;

/**
 * Layout of a table: records as rows (horizontal) or as columns (vertical).
 */
public enum Orientation {
  HORIZONTAL,
  VERTICAL
}
