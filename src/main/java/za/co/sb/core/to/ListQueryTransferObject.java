package za.co.sb.core.to;

/**
 * Asks the server for one page of a list.
 */
public class ListQueryTransferObject implements TransferObject {

    private int pageSize = 0;
    private int displayPageSize = -1;
    private int position = 0;

    /**
     * @return the number of rows a page; 0 when unset
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @param pageSize the number of rows a page
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @return the number of rows wanted in all; -1 for every page
     */
    public int getDisplayPageSize() {
        return displayPageSize;
    }

    /**
     * @param displayPageSize the number of rows wanted in all; -1 for every page
     */
    public void setDisplayPageSize(int displayPageSize) {
        this.displayPageSize = displayPageSize;
    }

    /**
     * @return where the page starts
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param position where the page starts, as given by {@link ListTransferObject#getPostition()}
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
