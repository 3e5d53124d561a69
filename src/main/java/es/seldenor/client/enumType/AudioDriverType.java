/*
 * Two audio driver choices, ich6 and ac97, as enum constants.
 */
package es.seldenor.client.enumType;

public enum AudioDriverType {
    ich6,
    ac97
}
