/*
 * Three task result values: pending, success and error.
 */
package es.seldenor.client.enumType;

public enum TaskResultType {
    pending,
    success,
    error,
}
