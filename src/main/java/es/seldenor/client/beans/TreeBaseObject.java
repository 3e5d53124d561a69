package es.seldenor.client.beans;

import com.fasterxml.jackson.annotation.JsonIgnore;

import es.seldenor.client.enumType.TreeStructureObjectType;

/**
 * Value of every tree node: the beans shown in the trees (hosts, pools, guests, storages, volumes,
 * disk images, policies) and the plain folder nodes ("Hosts", "Pools", the manager root...).
 * Subclasses map the id to their own JSON key with @JsonProperty on an overriding getId().
 * Nodes are compared by identity (equals/hashCode are not overridden), so the trees find an item
 * only through the very object they hold.
 */
public class TreeBaseObject {

    /**
     * The field is protected so that subclasses overriding getId with their own JSON key can read
     * it.
     */
    protected String id;

    /**
     * Only set on folder nodes; it picks their context menu. Not part of the JSON.
     */
    private TreeStructureObjectType type;

    /**
     * This leaves both id and type null, as needed for JSON binding.
     */
    public TreeBaseObject() {
    }

    /**
     * This sets only the id. The type stays null until setType is called.
     */
    public TreeBaseObject(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    public TreeStructureObjectType getType() {
        return type;
    }

    @JsonIgnore
    public void setType(TreeStructureObjectType type) {
        this.type = type;
    }

}
