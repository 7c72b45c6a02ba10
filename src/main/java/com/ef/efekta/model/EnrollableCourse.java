/*
 * Named group of enrollable items, each with a node id and an integer node type. toString returns
 * the group name, so any display that relies on toString shows that name.
 */
package com.ef.efekta.model;

public class EnrollableCourse {
    private String groupCode;
    private String groupName;
    private Item[] items;

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public Item[] getItems() {
        return items;
    }

    @Override
    public String toString() {
        return getGroupName();
    }

    /**
     * Non-static inner item whose fields are filled by deserialization; only the node id and the
     * node type are exposed.
     */
    public class Item {
        int enrollNodeType;
        String node_id;
        String itemName;
        int state;
        boolean isLegacyProgressOnly;

        public String getNodeId() {
            return node_id;
        }

        public int getEnrollNodeType() {
            return enrollNodeType;
        }
    }
}
