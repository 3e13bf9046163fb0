// Stand-in for the Luban 1.1.8 image compressor (not served): decides whether a path is compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    /** false: the file is passed through unchanged. */
    boolean apply(String path);
}
