// Stands in for firebase-encoders-proto's @Protobuf annotation type (used as a property key).
package unnamed;

public @interface Protobuf {
}
