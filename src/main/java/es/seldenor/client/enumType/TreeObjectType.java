/*
 * Ten kinds of object that can appear in a tree, such as GUEST or VOLUME.
 */
package es.seldenor.client.enumType;

public enum TreeObjectType {
    GUEST,
    HOST,
    POOL,
    IMAGE_STORAGE,
    VOLUME,
    MEDIA_STORAGE,
    DIRECT_STORAGE,
    TERMINAL_POLICY,
    DESKTOP_POLICY,
    EXTERNAL_VOLUME
}
