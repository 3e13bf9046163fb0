package com.lanlator.restaurant.entity;

import java.util.List;

/**
 * A table type with its tables, as listed and saved on the table management screen.
 */
public class AddTabBean {
    private TableType tableType;
    private List<ItemTab> itemTabs;

    public TableType getTableType() {
        return tableType;
    }

    public void setTableType(TableType tableType) {
        this.tableType = tableType;
    }

    public List<ItemTab> getItemTabs() {
        return itemTabs;
    }

    public void setItemTabs(List<ItemTab> itemTabs) {
        this.itemTabs = itemTabs;
    }

    /**
     * The tables of this type; the same list as getItemTabs.
     */
    public List<ItemTab> getTableList() {
        return itemTabs;
    }

    /**
     * A table type. id is empty for a type not yet saved.
     */
    public static class TableType {
        private String id;
        private String tableTypeName;
        private String restaurantId;
        private String restaurantName;

        public String getId() {
            return id;
        }

        public String getTableTypeName() {
            return tableTypeName;
        }

        public void setTableTypeName(String tableTypeName) {
            this.tableTypeName = tableTypeName;
        }

        public void setRestaurantId(String restaurantId) {
            this.restaurantId = restaurantId;
        }

        public void setRestaurantName(String restaurantName) {
            this.restaurantName = restaurantName;
        }
    }

    /**
     * One table: its number and seat capacity. id is empty for a table not yet saved.
     */
    public static class ItemTab {
        private String id;
        private String tableNumber;
        private String maxCapacity;
        private String tableTypeName;
        private String restaurantId;
        private String restaurantName;

        public String getId() {
            return id;
        }

        public String getTableNumber() {
            return tableNumber;
        }

        public void setTableNumber(String tableNumber) {
            this.tableNumber = tableNumber;
        }

        public String getMaxCapacity() {
            return maxCapacity;
        }

        public void setMaxCapacity(String maxCapacity) {
            this.maxCapacity = maxCapacity;
        }

        public void setTableTypeName(String tableTypeName) {
            this.tableTypeName = tableTypeName;
        }

        public void setRestaurantId(String restaurantId) {
            this.restaurantId = restaurantId;
        }

        public void setRestaurantName(String restaurantName) {
            this.restaurantName = restaurantName;
        }
    }
}
