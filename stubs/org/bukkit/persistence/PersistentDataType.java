// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.persistence;

/**
 * How a value is kept in a PersistentDataContainer: the stored (primitive) Java type and the
 * type handed to callers. Only the primitive types the plug-in uses are here.
 */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Double, Double> DOUBLE = new PrimitivePersistentDataType<>(Double.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    /**
     * A type stored as itself.
     */
    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {

        private final Class<P> primitiveType;

        PrimitivePersistentDataType(Class<P> primitiveType) {
            this.primitiveType = primitiveType;
        }

        @Override
        public Class<P> getPrimitiveType() {
            return primitiveType;
        }

        @Override
        public Class<P> getComplexType() {
            return primitiveType;
        }
    }
}
