package es.nologin.javafx.components;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A TextField that only ever holds "" or a decimal number written as digits with an optional
 * fractional part ("2", "1.", "1.5"), so non-empty text can always go to Double.parseDouble.
 */
public class DoubleTextField extends TextField {

    public DoubleTextField() {
        super();
        // The filter checks the whole text the edit would leave; returning null drops the edit and
        // the old text stays.
        setTextFormatter(new TextFormatter<String>(change ->
                change.getControlNewText().matches("([0-9]+(\\.[0-9]*)?)?") ? change : null));
    }
}
