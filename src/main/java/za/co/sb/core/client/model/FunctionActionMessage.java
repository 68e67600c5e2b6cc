/*
 * Supplies a concrete message type by passing each constructor's arguments, unchanged and in the
 * same order, to the matching AbstractMessage constructor. The class adds no fields or methods of
 * its own, so any behaviour it has comes from AbstractMessage.
 */
package za.co.sb.core.client.model;

import za.co.sb.core.client.messages.AbstractMessage;

public class FunctionActionMessage extends AbstractMessage {    
    public FunctionActionMessage( String methodCall ) {
        super( methodCall );
    }

    public FunctionActionMessage( String moduleId, String functionId ) {
        super( moduleId, functionId );
    }

    public FunctionActionMessage( 
        String moduleId, 
        String functionId, 
        String componentId, 
        boolean isCacheable 
    ) {
        super( moduleId, functionId, componentId, isCacheable );
    }

    /**
     * This overload and the one above differ only in the third parameter's type, so the compiler
     * chooses between them by argument type: a String componentId selects the earlier one, a long
     * refresh rate selects this one.
     */
    public FunctionActionMessage( 
        String moduleId, 
        String functionId, 
        long rateToPerformRefresh, 
        boolean isCacheable 
    ) {
        super( moduleId, functionId, rateToPerformRefresh, isCacheable );
    }

    public FunctionActionMessage( 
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

}
