/*
 * Checks that a PTableColumn with a percentage width tracks that share of its table's width, and
 * that a column without a share keeps its own binding.
 */
package es.nologin.javafx.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PTableColumnTest {

    @BeforeAll
    static void startToolkit() {
        try {
            // Platform.startup throws IllegalStateException if the JavaFX toolkit is already
            // running, for example when another test class started it first.
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // Toolkit already running.
        }
    }

    @Test
    void prefWidthFollowsShareOfTableWidthOnlyWhenSet() {
        PTableColumn<String, String> quarter = new PTableColumn<>("Quarter");
        quarter.setPercentageWidth(0.25);
        PTableColumn<String, String> fixed = new PTableColumn<>("Fixed");
        SimpleDoubleProperty explicit = new SimpleDoubleProperty(50);
        fixed.prefWidthProperty().bind(explicit);

        TableView<String> table = new TableView<>();
        table.getColumns().add(quarter);
        table.getColumns().add(fixed);

        // 400 × 0.25 gives 100; after a resize to 800 the same share gives 200, and a share of 0.5
        // gives 400.
        table.resize(400, 300);
        assertEquals(100, quarter.getPrefWidth(), 1e-9);
        table.resize(800, 300);
        assertEquals(200, quarter.getPrefWidth(), 1e-9);
        quarter.setPercentageWidth(0.5);
        assertEquals(400, quarter.getPrefWidth(), 1e-9);

        assertEquals(50, fixed.getPrefWidth(), 1e-9, "columns without a share keep their own binding");

        // After removal the width can be set directly, and later table resizes leave it at 80.
        table.getColumns().remove(quarter);
        quarter.setPrefWidth(80);
        table.resize(1000, 300);
        assertEquals(80, quarter.getPrefWidth(), 1e-9, "out of the table it no longer follows it");
    }
}
