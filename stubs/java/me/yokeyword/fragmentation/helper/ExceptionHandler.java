// Stand-in for the Fragmentation library (not served): receives exceptions from fragment transactions.
package me.yokeyword.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
