package es.nologin.javafx.components;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A TextField for object identifiers. Ids end up in REST paths, so only letters, digits, "_",
 * "." and "-" are admitted; an edit bringing any other character is refused.
 */
public class IdTextField extends TextField {

    public IdTextField() {
        super();
        // Checks the whole resulting text, so a paste with one refused character is dropped
        // entirely; empty text is allowed.
        setTextFormatter(new TextFormatter<String>(change ->
                change.getControlNewText().matches("[A-Za-z0-9_.-]*") ? change : null));
    }
}
