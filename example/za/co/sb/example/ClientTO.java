package za.co.sb.example;

import za.co.sb.core.to.AbstractCRUDTO;

/**
 * A client record of the example's CRM screen.
 */
public class ClientTO extends AbstractCRUDTO {

    private String name;

    /**
     * @param name the client's name
     */
    public ClientTO(String name) {
        this.name = name;
    }

    /**
     * @return the client's name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the client's name
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "client " + getId() + " " + name;
    }
}
