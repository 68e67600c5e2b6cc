package za.co.sb.core.to;

/**
 * A transfer object on which the server performs a CRUD action.
 * A caller subclasses it with the fields of its record.
 */
public abstract class AbstractCRUDTO implements TransferObject {

    /**
     * The actions the server can perform on a record.
     */
    public enum Action {
        CREATE, READ, UPDATE, DELETE
    }

    private Action action;
    private long id;

    /**
     * @return the action the server is to perform
     */
    public Action getAction() {
        return action;
    }

    /**
     * @param action the action the server is to perform
     */
    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * @return the record's id, which the server assigns on create
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id of the record to read, update or delete
     */
    public void setId(long id) {
        this.id = id;
    }
}
