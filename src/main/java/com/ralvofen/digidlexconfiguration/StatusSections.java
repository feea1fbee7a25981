/*
 * Builds a fixed static catalogue of status sections, each holding named values with a size and an
 * optional data type, and indexes both sections and values by id in a list and a map. The static
 * block runs once when the class loads. Each chained Section.addItem call returns the section, so
 * a whole section is built in one expression before StatusSections.addItem registers it. Within
 * every section, each value's id equals the previous id plus the previous size, so ids and sizes
 * tile the section with no gaps or overlaps.
 */
package com.ralvofen.digidlexconfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatusSections {

    /**
     * A list of status sections.
     */
    public static List<Section> ITEMS = new ArrayList<Section>();

    /**
     * A map of status sections, by ID.
     */
    public static Map<Integer, Section> ITEM_MAP = new HashMap<Integer, Section>();

    static {
        // Every value here uses the default size of 1, so the ids run from 0 to 18 in single
        // steps.
        addItem(new Section(0, "States").addItem(new Section.Value(0, "Connection")).addItem(new Section.Value(1, "Module")).addItem(new Section.Value(2, "Task")).addItem(new Section.Value(3, "Tachograph")).addItem(new Section.Value(4, "Authentication")).addItem(
            new Section.Value(5, "Download")).addItem(new Section.Value(6, "Upload")).addItem(new Section.Value(7, "CAN C")).addItem(new Section.Value(8, "K-line")).addItem(new Section.Value(9, "D8")).addItem(new Section.Value(10, "File")).addItem(
            new Section.Value(11, "Log")).addItem(new Section.Value(12, "GPS")).addItem(new Section.Value(13, "Sensor")).addItem(new Section.Value(14, "I2C")).addItem(new Section.Value(15, "Bluetooth")).addItem(new Section.Value(16, "USB Port")).addItem(
            new Section.Value(17, "Serial Port")).addItem(new Section.Value(18, "Button")));
        // Section ids skip 1, so ITEM_MAP.get(1) yields null; here each expiry has size 3, for
        // example 1 + 3 gives the next id of 4.
        addItem(new Section(2, "Locks").addItem(new Section.Value(0, "CAN C")).addItem(new Section.Value(1, "CAN C expiry", 3, "UInt24")).addItem(new Section.Value(4, "Connection")).addItem(new Section.Value(5, "Connection expiry", 3, "UInt24")).addItem(
            new Section.Value(8, "File")).addItem(new Section.Value(9, "File expiry", 3, "UInt24")).addItem(new Section.Value(12, "K-line")).addItem(new Section.Value(13, "K-line expiry", 3, "UInt24")).addItem(new Section.Value(16, "Task")).addItem(
            new Section.Value(17, "Task expiry", 3, "UInt24")).addItem(new Section.Value(20, "Sleep time", 4, "UInt32")).addItem(new Section.Value(24, "Wake time", 4, "UInt32")));
        addItem(new Section(3, "Loading").addItem(new Section.Value(0, "Elapsed", 4, "UInt32")).addItem(new Section.Value(4, "Now", 4, "TimeReal")).addItem(new Section.Value(8, "Loading indicator", 4, "UInt32")));
        // Values given only a size, such as the error fields of size 2, keep an empty data type; 7
        // + 2 gives the last id of 9.
        addItem(new Section(4, "Tacho").addItem(new Section.Value(0, "Download available")).addItem(new Section.Value(1, "Mode data available")).addItem(new Section.Value(2, "Last CAN C error", 2)).addItem(new Section.Value(4, "Last K-line error", 2)).addItem(
            new Section.Value(6, "Authentication valid")).addItem(new Section.Value(7, "Authentication error", 2)).addItem(new Section.Value(9, "Authentication DC download")));
    }

    /**
     * Keeps the list and the map in step; a repeated id would leave both entries in the list but
     * only the later one in the map.
     */
    private static Section addItem(Section item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);

        return item;
    }

    public static class Section {
        private int id;
        private String description;
        /**
         * Values in insertion order, plus a lookup by value id; both are public and can be changed
         * by callers.
         */
        public List<Value> ITEMS = new ArrayList<Value>();
        public Map<Integer, Value> ITEM_MAP = new HashMap<Integer, Value>();

        public Section(int id, String description) {
            this.id = id;
            this.description = description;
        }

        public int getId() { return id; }

        public String getDescription() { return description; }

        @Override
        public String toString() {
            return description;
        }

        /**
         * Returns the section rather than the value so that calls chain; although private, it is
         * callable from the outer class's static block.
         */
        private Section addItem(Value item) {

            ITEMS.add(item);
            ITEM_MAP.put(item.id, item);

            return this;
        }

        public static class Value {
            private int id;
            private String description;
            private int size;
            private String dataType;

            public Value(int id, String description) {

                // Defaults to size 1 and an empty data type, which is what the single-slot entries
                // above use.
                this(id, description, 1, "");
            }

            public Value(int id, String description, int size) {

                this(id, description, size, "");
            }

            public Value(int id, String description, int size, String dataType) {

                this.id = id;
                this.description = description;
                this.size = size;
                this.dataType = dataType;
            }

            public int getId() { return id; }

            public String getDescription() { return description; }

            public int getSize() { return size; }

            public String getDataType() { return dataType; }
        }
    }
}
