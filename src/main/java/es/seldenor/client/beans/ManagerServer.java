/*
 * Manager server endpoint backed by JavaFX properties, so its id, URL and port can be bound or
 * observed. Each property is created lazily by its accessor, and all getters and setters go
 * through these accessors.
 */
package es.seldenor.client.beans;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ManagerServer {

    /**
     * These fields stay null until the matching property accessor first runs.
     */
    StringProperty id;
    StringProperty url;
    IntegerProperty port;

    public String getId() {
        return idProperty().get();
    }

    public void setId(String id) {
        idProperty().set(id);
    }

    public String getUrl() {
        return urlProperty().get();
    }

    public void setUrl(String url) {
        urlProperty().setValue(url);
    }

    /**
     * An unset port yields 0, the default of a new SimpleIntegerProperty, not null.
     */
    public Integer getPort() {
        return portProperty().getValue();
    }

    public void setPort(Integer port) {
        portProperty().setValue(port);
    }

    /**
     * Lazy creation means a bean that never touches its properties allocates none. The bean and
     * name passed here identify the property's owner and name to listeners.
     */
    public StringProperty idProperty() {
        if (id == null) {
            id = new SimpleStringProperty(this, "id");
        }
        return id;
    }

    public StringProperty urlProperty() {
        if (url == null) {
            url = new SimpleStringProperty(this, "url");
        }
        return url;
    }

    public IntegerProperty portProperty() {
        if (port == null) {
            port = new SimpleIntegerProperty(this, "port");
        }
        return port;
    }

}
