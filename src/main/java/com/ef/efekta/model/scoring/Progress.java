/*
 * Base progress record for a course node, keyed by the id of its Node. The String constructor used
 * by subclasses builds the node and stamps the start time in epoch milliseconds. The no-arg
 * constructor leaves all fields at their defaults. The state field is read as bit flags from
 * ProgressState.
 */
package com.ef.efekta.model.scoring;

import com.ef.efekta.model.KeyedObject;

public class Progress implements KeyedObject {
    private int completion;
    private int state;
    private long startDateTime;

    private Node node;
    private String id;

    protected Progress(String id) {
        this.node = new Node(id);
        this.startDateTime = System.currentTimeMillis();
    }

    public Progress(){}

    public int getCompletion() {
        return completion;
    }

    public int getState() {
        return state;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public Node getNode() {
        return node;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getKey() {
        // Returns null when no node is set, as after the no-arg constructor with nothing filled
        // in.
        return node == null ? null : node.getId();
    }

    /**
     * Tests only the PASSED bit, so state 5 (ONGOING plus PASSED) also counts as passed, while 1
     * does not.
     */
    public boolean isPassed() {
        // see ProgressState
        return (state & ProgressState.PASSED) > 0;
    }

    /**
     * Identifies the course node that a progress record belongs to.
     */
    public static class Node {
        String id;
        boolean collapsed;


        public Node(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Drops everything up to and including the first "!", so "a!17" gives "17". An id without
         * "!" is returned whole.
         */
        public String getRawId() {
            if (id == null) {
                return null;
            } else if (!id.contains("!")) {
                return id;
            } else {
                return id.substring(id.indexOf("!") + 1);
            }
        }
    }
}
