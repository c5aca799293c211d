/*
 * Wraps a Locale so its text form reads as the locale code and its own-language name, such as
 * "fr_FR, français (France)".
 */
package com.rendato.spectrum.app.client.debug;

import java.text.MessageFormat;
import java.util.Locale;

class LocaleWrapper {
    Locale locale;

    public LocaleWrapper(Locale l) {
        locale = l;
    }

    public String toString() {
        return MessageFormat.format("{0}, {1}",
                new Object[] { locale.toString(),
                        locale.getDisplayName(locale) });
    }
}
