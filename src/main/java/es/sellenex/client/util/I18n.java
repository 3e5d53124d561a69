package es.sellenex.client.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Texts set from Java. They come from the same "seldenor" bundle (default locale) that every
 * FXMLLoader gets, loaded on first use, since wizards and pages ask for texts while they are built.
 */
public final class I18n {

    private static final Logger log = LoggerFactory.getLogger(I18n.class);

    private static ResourceBundle bundle;

    private I18n() {
    }

    /**
     * Synchronized so pages built on different threads share one bundle; the default locale is
     * read only on that first call.
     */
    public static synchronized ResourceBundle getBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle("seldenor", Locale.getDefault());
        }
        return bundle;
    }

    /**
     * Never null: a key with no text (or no bundle at all) comes back as the key itself, so a
     * missing entry shows up on screen instead of breaking the dialog being built.
     */
    public static String getString(String key) {
        try {
            // A null key throws NullPointerException, which is not caught here.
            return getBundle().getString(key);
        } catch (MissingResourceException ex) {
            log.warn("No text for key {}", key);
            return key;
        }
    }

}
