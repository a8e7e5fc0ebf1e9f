/*
 * Stand-in for the HashCodeBuilder of the Thrift runtime fork this code was written against
 * (libthrift itself has none): accumulates a hash code from the values appended in order.
 */
package org.apache.thrift;

public class HashCodeBuilder {
    private static final int MULTIPLIER = 37;
    private int total = 17;

    public HashCodeBuilder append(boolean value) {
        this.total = this.total * MULTIPLIER + (value ? 0 : 1);
        return this;
    }

    public HashCodeBuilder append(int value) {
        this.total = this.total * MULTIPLIER + value;
        return this;
    }

    public HashCodeBuilder append(Object value) {
        this.total = this.total * MULTIPLIER + (value == null ? 0 : value.hashCode());
        return this;
    }

    public int toHashCode() {
        return this.total;
    }
}
