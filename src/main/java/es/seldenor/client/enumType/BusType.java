/*
 * Three bus types, with the lowercase names and the underscore in virtio_scsi kept as written.
 */
package es.seldenor.client.enumType;

public enum BusType {
    ide,
    virtio,
    virtio_scsi
}
