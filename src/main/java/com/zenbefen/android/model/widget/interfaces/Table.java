/*
 * Models a table widget whose rows are built from text commands received on its pin. setValue
 * applies one command (clear, add, update, pick, select, deselect or order) to the live row list,
 * and setValues clears the list and then replays a flat sequence of such tokens. Rows keep
 * insertion order, are identified by id, and are capped at ROWS_LIMIT by dropping the oldest. The
 * static create...Write helpers build outgoing order, select and deselect messages in the same
 * command words that setValue parses. copy transfers the column layout and the reordering and
 * clickable flags, and isChanged compares the columns against the icon, name, value default.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.MultipleValueWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Table extends ColorOnePinWidget implements MultipleValueWidget {

    /**
     * Maximum number of rows kept. When an add brings the count to 101, the row at index 0 is
     * dropped, which restores 100.
     */
    private static final int ROWS_LIMIT = 100;

    /**
     * Each incoming message starts with one of these strings, and setValue and setValues switch on
     * them exactly. The order, select and deselect strings are also used to build outgoing writes.
     */
    private static final String COMMAND_CLEAR  = "clr";
    private static final String COMMAND_ADD    = "add";
    private static final String COMMAND_UPDATE = "update";
    private static final String COMMAND_PICK   = "pick";
    private static final String COMMAND_ORDER  = "order";
    private static final String COMMAND_SELECT = "select";
    private static final String COMMAND_DESELECT = "deselect";

    /**
     * Describes one displayed column by its name only. Equality, hash and parcel content all come
     * from that name, so two columns with the same name are interchangeable.
     */
    public static final class Column implements Parcelable {

        /**
         * Names of the three default columns, in the order that the columns initializer and
         * isChanged expect: icon, name, value.
         */
        public static final String ICON   = "icon";
        public static final String NAME   = "name";
        public static final String VALUE  = "value";

        private String name;

        public Column(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            // A column with a null name never equals another instance, even one whose name is also
            // null.
            if (name == null) return false;

            return name.equals(((Column) obj).name);
        }

        public static final Creator<Column> CREATOR = new Creator<Column>() {
            public Column createFromParcel(Parcel in) {
                return new Column(in);
            }

            public Column[] newArray(int size) {
                return new Column[size];
            }
        };

        /**
         * Reads back the single string written by writeToParcel, so the parcel holds just the
         * name.
         */
        private Column(Parcel in) {
            name = in.readString();
        }
    }

    /**
     * One table entry. The id is used for lookups, equality and hashing, name and value are the
     * displayed text, and isSelected is a per-row flag.
     */
    public static final class Row {

        private int     id;
        private String  name;
        private String  value;
        private boolean isSelected;

        /**
         * Rows created by a single add command start selected. setValues overrides this from its
         * explicit flag token.
         */
        Row(int id, String name, String value) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.isSelected = true;
        }

        /**
         * Copies all four fields, so the copy can be edited without touching the original row.
         */
        public Row(Row row) {
            this.id = row.id;
            this.name = row.name;
            this.value = row.value;
            this.isSelected = row.isSelected;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * Hash and equality use only the id, so a row whose name, value or selection has changed
         * still matches its earlier instance in collections.
         */
        @Override
        public int hashCode() {
            return id;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            return id == ((Row) obj).id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Row{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }



    /**
     * Default column layout. checkAndFix may replace an entry in place, and isChanged treats any
     * other length, name or order as a change.
     */
    private Column[] columns = new Column[] {
        new Column(Column.ICON),
        new Column(Column.NAME),
        new Column(Column.VALUE),
    };

    /**
     * Gson reads and writes this flag under the JSON key given in the annotation, not under the
     * field name.
     */
    private @SerializedName("isReoderingAllowed")
    boolean isReorderingAllowed;
    private boolean isClickableRows;

    /**
     * Live row list in display order. The incoming commands change it, and getRows hands out this
     * same list.
     */
    private ArrayList<Row> rows = new ArrayList<>();
    /**
     * Position set by the pick command. The value -1 means nothing is picked, and the clear
     * command resets it to -1.
     */
    private int currentRowIndex = -1;

    public Table() {
        super(WidgetType.TABLE);
    }

    /**
     * Scans the list in order and returns the first row with the given id, or null when no row
     * matches.
     */
    private static Row findById(List<Row> list, int id) {
        for (Row r : list) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * Returns true only when a column named indicator was found and replaced by an icon column at
     * the same position. Only the first such column is replaced, and a null columns array reports
     * no fix.
     */
    @Override
    public boolean checkAndFix() {
        if (columns != null) {
            int i = 0;
            boolean found = false;
            // legacy "indicator" column is replaced with the icon column
            for (Column column : columns) {
                found = "indicator".equals(column.getName());
                if (found) {
                    break;
                }
                i++;
            }
            if (found) {
                columns[i] = new Column(Column.ICON);
            }
            return found;
        }

        return false;
    }

    /**
     * Clears inherited state and drops every row. Unlike the clr command, this does not reset
     * currentRowIndex.
     */
    @Override
    public void clear() {
        super.clear();

        rows.clear();
    }

    @Override
    public void copy(Widget another) {
        // Copies configuration only, so rows and the picked index stay as they were. The columns
        // array is shared by reference with the other table, so replacing an element in one array
        // affects both tables.
        super.copy(another);
        if (another instanceof Table) {
            Table anotherTable = (Table) another;
            this.columns = anotherTable.columns;
            this.isReorderingAllowed = anotherTable.isReorderingAllowed;
            this.isClickableRows = anotherTable.isClickableRows;
        }
    }

    /**
     * Builds an outgoing order message carrying both indices, in the same form that the order
     * command in setValue applies locally.
     */
    public static WriteValueAction createPositionChangeWrite(Table table, int deviceId, int prevIndex, int newIndex) {
        return WriteValueAction.obtain(table, HardwareMessage.create(COMMAND_ORDER, prevIndex, newIndex), deviceId);
    }

    /**
     * Chooses select or deselect from the row's current flag, so the caller must set the flag
     * before building the write.
     */
    public static WriteValueAction createSelectionWrite(Table table, int deviceId, Row row) {
        return WriteValueAction.obtain(table, HardwareMessage.create(
                row.isSelected ? COMMAND_SELECT : COMMAND_DESELECT, row.id), deviceId);
    }

    public Column[] getColumns() {
        return columns;
    }

    /**
     * @return 0-based row index, -1 if not set
     */
    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public List<Row> getRows() {
        return rows;
    }

    @Override
    public boolean isChanged(Project project) {
        // Any column array other than exactly three entries named icon, name and value, in that
        // order, counts as changed. A column with a null name also fails this check. Otherwise the
        // superclass decides.
        if (columns.length != 3 || !(Column.ICON.equals(columns[0].name)
                && Column.NAME.equals(columns[1].name)
                && Column.VALUE.equals(columns[2].name))) {
            return true;
        }

        return super.isChanged(project);
    }

    public boolean isClickableRows() {
        return isClickableRows;
    }

    public boolean isReorderingAllowed() {
        return isReorderingAllowed;
    }

    public void setClickableRows(boolean clickableRows) {
        isClickableRows = clickableRows;
    }

    public void setColumns(Column[] columns) {
        this.columns = columns;
    }

    public void setReorderingAllowed(boolean reorderingAllowed) {
        isReorderingAllowed = reorderingAllowed;
    }

    @Override
    public void setValue(int deviceId, PinType pinType, int pin, String value, boolean usePWM) {
        // The first token picks the command, and each case checks for the exact token count it
        // needs. A message with any other count is ignored.
        String[] values = HardwareMessage.split(value);
        switch (values[0]) {
            case COMMAND_CLEAR: {
                // Clearing also resets the picked position, so no index survives from the old
                // rows.
                currentRowIndex = -1;
                rows.clear();
                break;
            }
            case COMMAND_ADD: {
                // Expects add, id, name, value. An existing row with the same id is removed first,
                // so re-adding moves it to the end with new text and selected again. For example,
                // rows 1,2,3 followed by add 2 gives 1,3,2.
                if (values.length == 4) {
                    int id = NumberParser.parseInt(values[1]);

                    Row row = findById(rows, id);
                    if (row != null) {
                        rows.remove(row);
                    }

                    row = new Row(id, values[2], values[3]);
                    rows.add(row);
                    // One add can push the list over the limit by at most one row, so a single
                    // removal of index 0 is enough.
                    if (rows.size() > ROWS_LIMIT) {
                        rows.remove(0);
                    }
                }
                break;
            } case COMMAND_UPDATE: {
                if (values.length == 4) {
                    // Integer.MIN_VALUE marks an id that could not be parsed, and such updates are
                    // dropped. An id with no matching row is also ignored, so update never creates
                    // rows.
                    int id = NumberParser.parseIntOrDefault(values[1], Integer.MIN_VALUE);
                    if (id != Integer.MIN_VALUE) {
                        Row row = findById(rows, id);
                        if (row != null) {
                            row.name = values[2];
                            row.value = values[3];
                        }
                    }
                }
                break;
            } case COMMAND_PICK: {
                if (values.length == 2) {
                    // Stores the position as given. It is a 0-based position in rows, not a row
                    // id.
                    currentRowIndex = NumberParser.parseInt(values[1]);
                }
                break;
            } case COMMAND_SELECT: {
                if (values.length == 2) {
                    // Marks the row with this id as selected. An id with no matching row leaves
                    // the list unchanged.
                    int id = NumberParser.parseIntOrDefault(values[1], Integer.MIN_VALUE);
                    Row row = findById(rows, id);
                    if (row != null) {
                        row.setSelected(true);
                    }
                }
                break;
            } case COMMAND_DESELECT: {
                if (values.length == 2) {
                    int id = NumberParser.parseIntOrDefault(values[1], Integer.MIN_VALUE);
                    Row row = findById(rows, id);
                    if (row != null) {
                        row.setSelected(false);
                    }
                }
                break;
            } case COMMAND_ORDER: {
                // Both indices must address existing rows. After the removal the list is one
                // shorter, so a target equal to the new size means append. For example, with rows
                // A,B,C, order 0 2 removes A; 2 is not below the new size 2, so A is appended,
                // giving B,C,A.
                if (values.length == 3) {
                    int prevIndex = NumberParser.parseIntOrDefault(values[1], Integer.MIN_VALUE);
                    int newIndex = NumberParser.parseIntOrDefault(values[2], Integer.MIN_VALUE);
                    if (prevIndex >= 0 && prevIndex < rows.size()
                            && newIndex >= 0 && newIndex < rows.size()) {
                        Row row = rows.remove(prevIndex);
                        if (newIndex < rows.size()) {
                            rows.add(newIndex, row);
                        } else {
                            rows.add(row);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void setValues(String... values) {
        // Replaces the whole state. Rows and the picked position are reset before the tokens are
        // replayed, so the result depends only on values.
        rows.clear();
        currentRowIndex = -1;

        int i = 0;
        int len = values.length;
        if (len > 0) {
            // Each token is mapped to an op code, and that command then consumes itself plus its
            // arguments. A command without enough following tokens ends processing, and earlier
            // commands stay applied.
            int opCode = -1;
            do {
                switch (values[i]) {
                    case COMMAND_CLEAR:
                        opCode = 0;
                        break;
                    case COMMAND_ADD:
                        opCode = 1;
                        break;
                    case COMMAND_UPDATE:
                        opCode = 2;
                        break;
                    case COMMAND_PICK:
                        opCode = 3;
                        break;
                    case COMMAND_SELECT:
                        opCode = 4;
                        break;
                    case COMMAND_DESELECT:
                        opCode = 5;
                        break;
                    case COMMAND_ORDER:
                        opCode = 6;
                        break;
                    default:
                        opCode = -1;
                        break;
                }
                switch (opCode) {
                    case 0: {
                        currentRowIndex = -1;
                        rows.clear();
                        i += 1;
                        break;
                    }
                    case 1: {
                        // Needs four arguments here (id, name, value and a selected flag), so
                        // index i + 4 must exist. Only the exact string true selects the row. For
                        // example, add 7 a b true advances i by 5.
                        if (len > i + 4) {
                            //add
                            int id = NumberParser.parseInt(values[i + 1]);

                            Row row = findById(rows, id);
                            if (row != null) {
                                rows.remove(row);
                            }

                            row = new Row(id, values[i + 2], values[i + 3]);
                            row.setSelected("true".equals(values[i + 4]));
                            rows.add(row);
                            if (rows.size() > ROWS_LIMIT) {
                                rows.remove(0);
                            }
                            i += 5;
                        } else {
                            return;
                        }
                        break;
                    }
                    case 2: {
                        if (len > i + 3) {
                            //update
                            int id = NumberParser.parseIntOrDefault(values[i + 1], Integer.MIN_VALUE);
                            if (id != Integer.MIN_VALUE) {
                                Row row = findById(rows, id);
                                if (row != null) {
                                    row.name = values[i + 2];

                                    row.value = values[i + 3];
                                }
                            }
                            i += 4;
                        } else {
                            return;
                        }
                        break;
                    }
                    case 3: {
                        if (len > i + 1) {
                            //pick
                            currentRowIndex = NumberParser.parseInt(values[i + 1]);
                            i += 2;
                        } else {
                            return;
                        }
                        break;
                    }
                    case 4: {
                        if (len > i + 1) {
                            // Selection commands consume two tokens whether or not a row with that
                            // id exists.
                            int id = NumberParser.parseIntOrDefault(values[i + 1], Integer.MIN_VALUE);
                            Row row = findById(rows, id);
                            if (row != null) {
                                row.setSelected(true);
                            }
                            i += 2;
                        } else {
                            return;
                        }
                        break;
                    }
                    case 5: {
                        if (len > i + 1) {
                            int id = NumberParser.parseIntOrDefault(values[i + 1], Integer.MIN_VALUE);
                            Row row = findById(rows, id);
                            if (row != null) {
                                row.setSelected(false);
                            }
                            i += 2;
                        } else {
                            return;
                        }
                        break;
                    }
                    case 6: {
                        if (len > i + 2) {
                            // Uses the same bounds check and append rule as the order command in
                            // setValue. Three tokens are consumed even when the indices are
                            // rejected.
                            int prevIndex = NumberParser.parseIntOrDefault(values[i + 1], Integer.MIN_VALUE);
                            int newIndex = NumberParser.parseIntOrDefault(values[i + 2], Integer.MIN_VALUE);
                            if (prevIndex >= 0 && prevIndex < rows.size()
                                    && newIndex >= 0 && newIndex < rows.size()) {
                                Row row = rows.remove(prevIndex);
                                if (newIndex < rows.size()) {
                                    rows.add(newIndex, row);
                                } else {
                                    rows.add(row);
                                }
                            }
                            i += 3;
                        } else {
                            return;
                        }
                        break;
                    }
                    // An unrecognized token is skipped one at a time, so processing picks up again
                    // at the next command word.
                    default: {
                        i += 1;
                        break;
                    }
                }
            } while (i < len);
        }
    }

}
