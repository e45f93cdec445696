/*
 * Declares an empty interface that AdRecord.Builder stores as its adSizeOptions.
 */
package san.report;

public interface AdErrorOptions {
}
