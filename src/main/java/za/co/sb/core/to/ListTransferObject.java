package za.co.sb.core.to;

import java.util.List;

/**
 * One page of a list, as the server answers it.
 *
 * @param <T> the type of the list's elements
 */
public class ListTransferObject<T> implements TransferObject {

    private final List<T> list;
    private final boolean lastPage;
    private int postition;

    /**
     * @param list the page's elements
     * @param postition where the next page starts
     * @param lastPage whether no elements are left after this page
     */
    public ListTransferObject(List<T> list, int postition, boolean lastPage) {
        this.list = list;
        this.postition = postition;
        this.lastPage = lastPage;
    }

    /**
     * @return the elements
     */
    public List<T> getList() {
        return list;
    }

    /**
     * Appends the elements of a following page.
     *
     * @param page the elements to append
     */
    public void incrementList(List<T> page) {
        list.addAll(page);
    }

    /**
     * @return whether no elements are left after this page
     */
    public boolean getLastPage() {
        return lastPage;
    }

    /**
     * @return where the next page starts
     */
    public int getPostition() {
        return postition;
    }

    /**
     * @param postition where the next page starts
     */
    public void setPostition(int postition) {
        this.postition = postition;
    }
}
