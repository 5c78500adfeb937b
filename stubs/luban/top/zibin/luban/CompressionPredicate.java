// Stand-in for top.zibin.luban.CompressionPredicate (Luban, not served).
package top.zibin.luban;

/** Decides per path whether an image is compressed; a rejected image is handed back unchanged. */
public interface CompressionPredicate {
    boolean apply(String path);
}
