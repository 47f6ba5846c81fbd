// Replacement of sunw.io.Serializable, the JDK 1.1 bean marker that left the JDK after 8.
package sunw.io;

public interface Serializable extends java.io.Serializable {
}
