/*
 * Marker type that adds no members to EncoderBase.
 */
package unnamed;

public interface Encoder extends EncoderBase {
}
