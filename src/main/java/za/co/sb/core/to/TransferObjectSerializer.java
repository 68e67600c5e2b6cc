package za.co.sb.core.to;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

/**
 * Turns transfer objects into bytes and back.
 */
public class TransferObjectSerializer {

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
        if (serialized == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(serialized))) {
            return in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown class " + className, e);
        }
    }
}
