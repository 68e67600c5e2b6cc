package za.co.sb.core.translator;

import za.co.sb.core.client.model.FunctionActionMessage;
import za.co.sb.core.datamodel.ModuleData;
import za.co.sb.core.datamodel.ModuleReturnData;
import za.co.sb.core.to.SerializationType;
import za.co.sb.core.to.TransferObject;
import za.co.sb.core.to.TransferObjectSerializer;

/**
 * Translates between transfer objects and the requests and answers that carry them.
 */
public final class DataTranslator {

    private DataTranslator() {
    }

    /**
     * @param message the server module, function and method to call
     * @param transferObject the transfer object to send
     * @param serializationType the wire format
     * @return the message's request carrying the serialized transfer object
     */
    public static ModuleData getModuleDataFromTransferObject(FunctionActionMessage message, TransferObject transferObject,
                                                             SerializationType serializationType) {
        ModuleData moduleData = message.getModuleData();
        moduleData.setSerializedTransferObject(new TransferObjectSerializer().serialize(transferObject, serializationType),
                                               transferObject.getClass().getName());
        return moduleData;
    }

    /**
     * @param moduleReturnData the server's answer
     * @param serializationType the wire format
     * @return the transfer object the answer carries
     */
    public static TransferObject getTransferObjectFromModuleReturnData(ModuleReturnData moduleReturnData,
                                                                       SerializationType serializationType) {
        return (TransferObject) new TransferObjectSerializer().deserialize(moduleReturnData.getSerializedTransferObject(),
            serializationType, moduleReturnData.getTransferObjectClassName());
    }
}
