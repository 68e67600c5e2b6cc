/*
 * Declares a paired setter and getter for a String data model id.
 */
package za.co.sb.core.client.model;

public interface IdAwareDataModel {
    public void    setDataModelId( String dataModelId );
    public String  getDataModelId();
}
