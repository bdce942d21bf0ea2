// Part of the replacement of the Luban image compressor (not served here): which paths to compress.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
