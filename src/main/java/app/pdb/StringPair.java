/*
 * Holds two strings as a mutable pair with plain getters and setters; both start null.
 */
package app.pdb;

/**
 * Simple pair of two strings
 */
public class StringPair {

    String first;
    String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
