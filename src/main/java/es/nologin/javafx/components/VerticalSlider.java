package es.nologin.javafx.components;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.VBox;

/**
 * A clipped vertical strip of equally tall elements (cards). Elements are stacked top to bottom
 * and the mouse wheel moves the view one element at a time. The element height given with
 * {@link #setElementHeigth(double)} must match the fixed height of the cards added.
 */
public class VerticalSlider extends ScrollPane {

    private static final double SPACING = 5;

    private final VBox elements = new VBox(SPACING);
    private double elementHeigth;

    public VerticalSlider() {
        super();
        setContent(elements);
        setFitToWidth(true);
        // Registered as a filter so the wheel is taken before the ScrollPane's own handling; only
        // vertical deltas count here.
        addEventFilter(ScrollEvent.SCROLL, event -> {
            double hidden = elements.getHeight() - getViewportBounds().getHeight();
            // A horizontal-only scroll, nothing hidden or no card height set leaves the event
            // unconsumed for default scrolling.
            if (event.getDeltaY() != 0 && hidden > 0 && elementHeigth > 0) {
                // E.g. cards 145 tall, 600 px hidden, range 0..1: step = (145 + 5) / 600 = 0.25.
                double step = (elementHeigth + SPACING) / hidden * (getVmax() - getVmin());
                // Wheel up gives a positive deltaY and moves toward the first card.
                double value = getVvalue() - Math.signum(event.getDeltaY()) * step;
                // Clamped so a step near either end stops at that end.
                setVvalue(Math.max(getVmin(), Math.min(getVmax(), value)));
                event.consume();
            }
        });
    }

    public void setElementHeigth(double elementHeigth) {
        this.elementHeigth = elementHeigth;
    }

    public void addElement(Node element) {
        elements.getChildren().add(element);
    }

    public void clearElements() {
        elements.getChildren().clear();
    }

    /**
     * Scrolls back to the first element.
     */
    public void resetView() {
        setVvalue(getVmin());
    }
}
