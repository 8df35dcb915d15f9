/*
 * Stand-in for the host's persistence layer: the generated key of a row not inserted yet.
 * getValue() is null until the row is inserted, then the generated value.
 */
package com.adventnet.persistence.internal;

public class UniqueValueHolder {
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "UniqueValueHolder:" + value;
    }
}
