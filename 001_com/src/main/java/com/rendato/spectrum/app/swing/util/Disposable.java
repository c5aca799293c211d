/*
 * Declares a one-method interface whose implementers provide a no-argument dispose operation.
 */
package com.rendato.spectrum.app.swing.util;

public interface Disposable {

    void dispose();
}
