package za.co.sb.core.to;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

/**
 * Turns transfer objects into bytes and back.
 */
public class TransferObjectSerializer {

    /**
     * Packages are matched by exact name, so java.util.concurrent or java.util.function classes
     * are not covered by "java.util".
     */
    private static final List<String> VALUE_PACKAGES = Arrays.asList("java.lang", "java.util", "java.math", "java.time");

    /**
     * @param transferObject the transfer object
     * @param serializationType the wire format
     * @return the transfer object's bytes
     */
    public byte[] serialize(TransferObject transferObject, SerializationType serializationType) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(transferObject);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * @param serialized the bytes of a transfer object, or <code>null</code>
     * @param serializationType the wire format
     * @param className the transfer object's class name
     * @return the transfer object, or <code>null</code> when there are no bytes
     */
    public Object deserialize(byte[] serialized, SerializationType serializationType, String className) {
        // No bytes give null without opening a stream.
        if (serialized == null) {
            return null;
        }
        try (ObjectInputStream in = new FilteredObjectInputStream(new ByteArrayInputStream(serialized), TransferObject.class)) {
            return in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            // className only labels the message; the class that could not be found may be any
            // class nested in the stream.
            throw new IllegalArgumentException("Unknown class " + className, e);
        }
    }

    /**
     * Reads only what transfer objects and the server's answers are made of: the expected type and transfer
     * objects, enums, primitives and the value classes of <code>java.lang</code>, <code>java.util</code>,
     * <code>java.math</code> and <code>java.time</code>. Any other class in the stream is refused before it is built.
     */
    public static class FilteredObjectInputStream extends ObjectInputStream {

        private final Class<?> expectedType;

        /**
         * @param in the serialized bytes
         * @param expectedType the type of the object that is read
         * @throws IOException when the stream's header can't be read
         */
        public FilteredObjectInputStream(InputStream in, Class<?> expectedType) throws IOException {
            super(in);
            this.expectedType = expectedType;
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // The class is looked up first; the check below refuses it before any instance of it
            // is built.
            Class<?> type = super.resolveClass(desc);
            Class<?> component = type;
            // Arrays are checked by their innermost component, so String[][] is checked as String
            // and byte[] as the primitive byte.
            while (component.isArray()) {
                component = component.getComponentType();
            }
            // Subclasses of the expected type pass, and enums pass from any package.
            if (   component.isPrimitive()  //
                || expectedType.isAssignableFrom(component)  //
                || TransferObject.class.isAssignableFrom(component)  //
                || component.isEnum()  //
                || (component.getPackage() != null && VALUE_PACKAGES.contains(component.getPackage().getName()))) {
                return type;
            }
            // The message names the expected type even when the refused class is nested deep
            // inside the object.
            throw new InvalidClassException(desc.getName(), "not part of a " + expectedType.getName());
        }
    }
}
