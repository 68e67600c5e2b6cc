/*
 * Presents a list of records as a Swing table model. The constructor reads the first record's
 * class once to pick the columns, and each cell then calls that column's getter on the record at
 * its row.
 */
package za.co.sb.core.datamodel;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of records for a screen's table: one row a record, one column a readable property of the first record.
 */
public class Data extends AbstractTableModel {

    private final List<?> records;
    private final List<PropertyDescriptor> columns = new ArrayList<>();

    /**
     * @param records the records, all of the first one's class
     */
    public Data(List<?> records) {
        this.records = records;
        // An empty list gives no columns as well as no rows.
        if (!records.isEmpty()) {
            try {
                for (PropertyDescriptor property
                        : Introspector.getBeanInfo(records.get(0).getClass(), Object.class).getPropertyDescriptors()) {
                    if (property.getReadMethod() != null) {
                        columns.add(property);
                    }
                }
            } catch (IntrospectionException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Override
    public int getRowCount() {
        return records.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).getName();
    }

    @Override
    public Object getValueAt(int row, int column) {
        try {
            // Every cell calls the getter afresh, and getters of the first record's class are used
            // for every row, so each record must be of that class.
            return columns.get(column).getReadMethod().invoke(records.get(row));
        } catch (IllegalAccessException | InvocationTargetException e) {
            // A getter's own exception arrives here as the cause.
            throw new IllegalStateException(e);
        }
    }
}
