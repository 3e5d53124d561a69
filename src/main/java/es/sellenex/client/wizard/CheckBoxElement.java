package es.sellenex.client.wizard;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Wraps one element of a check-box list or table with its checked state. Equality is identity:
 * two wrappers of the same element are different rows.
 */
public class CheckBoxElement<T> {

    private final T element;
    /**
     * Every wrapper starts unchecked.
     */
    private final BooleanProperty selected = new SimpleBooleanProperty(false);

    public CheckBoxElement(T element) {
        this.element = element;
    }

    public T getElement() {
        return element;
    }

    public BooleanProperty selectedProperty() {
        // The same property is returned each time, so bindings to it stay attached.
        return selected;
    }
}
