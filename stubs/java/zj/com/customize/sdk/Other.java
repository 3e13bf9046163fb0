// Stand-in for the Zijiang printer SDK jar (not served): only the byte-array join the code calls.
package zj.com.customize.sdk;

public class Other {
    /** Joins the arrays in order; null parts are skipped. */
    public static byte[] byteArraysToBytes(byte[][] parts) {
        int n = 0;
        for (byte[] p : parts) if (p != null) n += p.length;
        byte[] out = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            if (p == null) continue;
            System.arraycopy(p, 0, out, at, p.length);
            at += p.length;
        }
        return out;
    }
}
