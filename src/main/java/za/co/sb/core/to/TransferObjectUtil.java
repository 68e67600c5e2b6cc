package za.co.sb.core.to;

import java.util.Collections;
import java.util.List;

import za.co.sb.core.common.to.ResultTO;
import za.co.sb.core.datamodel.Data;

/**
 * Helpers over transfer objects.
 */
public final class TransferObjectUtil {

    private TransferObjectUtil() {
    }

    /**
     * @param transferObject a server's answer, or the transfer object it carries
     * @return a table of the records: one a list element, else the one transfer object, else none
     */
    public static Data returnAsData(TransferObject transferObject) {
        TransferObject payload = transferObject instanceof ResultTO
            ? ((ResultTO) transferObject).getTransferObject() : transferObject;
        List<?> records = Collections.emptyList();
        if (payload instanceof ListTransferObject) {
            records = ((ListTransferObject<?>) payload).getList();
        } else if (payload != null) {
            records = Collections.singletonList(payload);
        }
        return new Data(records);
    }
}
