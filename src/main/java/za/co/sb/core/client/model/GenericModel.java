/*
 * Makes Model concrete by answering each CRUD, table-data and transfer-object request with the
 * matching inherited helper, adding no logic or state of its own. The constructors only pass their
 * settings to Model, so any defaults for omitted values come from there.
 */
package za.co.sb.core.client.model;

import za.co.sb.core.common.to.ResultTO;
import za.co.sb.core.datamodel.Data;
import za.co.sb.core.to.AbstractCRUDTO;
import za.co.sb.core.to.TransferObject;

public class GenericModel extends Model {

    /**
     * Passes all six settings to Model unchanged and in the same order.
     */
    public GenericModel( 
        String moduleId, 
        String functionId, 
        String componentId, 
        long rateToPerformRefresh, 
        boolean isModal, 
        boolean isCacheable 
    ) {
        super( 
            moduleId, 
            functionId, 
            componentId, 
            rateToPerformRefresh, 
            isModal, 
            isCacheable 
        );
    }

    public GenericModel( String moduleId, String functionId, long rateToPerformRefresh, boolean isCacheable ) {
        super( moduleId, functionId, rateToPerformRefresh, isCacheable );
    }

    public GenericModel( String moduleId, String functionId, String componentId, boolean isCacheable ) {
        super( moduleId, functionId, componentId, isCacheable );
    }

    public GenericModel( String moduleId, String functionId ) {
        super( moduleId, functionId );
    }

    /**
     * Takes a single method-call string in place of the module and function ids.
     */
    public GenericModel( String methodCall ) {
        super( methodCall );
    }

    /**
     * Returns the inherited result as is, so a null or failed result reaches the caller unchanged.
     */
    @Override
    public ResultTO doCRUD( AbstractCRUDTO appDataTO ) {
        return doCRUDServer( appDataTO );
    }

    @Override
    public Data getTableData() {
        return getDataObjectFromServer();
    }

    /**
     * The filter object is forwarded untouched; how it narrows the data is decided by the
     * inherited method.
     */
    @Override
    public Data getTableData(TransferObject whereTO) {
        return getDataObjectFromServer( whereTO );
    }

    @Override
    public TransferObject getTransferObject() {
        return getTransferObjectFromServer();
    }
    
    @Override
    public TransferObject getTransferObject(TransferObject whereTO) {
        return getTransferObjectFromServer( whereTO );
    }

    /**
     * Only calls the inherited version, so behaviour matches Model.
     */
    @Override
    public void refreshSession() {
        super.refreshSession();
    }

}
