/*
 * The first argument picks one of two modes. The main mode scans R.java with one regex, takes the
 * current nested class as the type, and keeps each int field as an eight-digit hex id. It records
 * each type's byte from its first field. It then keeps non-id fields only if defined and resolve
 * find a matching name under res, swaps the type bytes of attr and the 0x01 type, and writes the
 * XML.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build tool. With args (R.java, res dir, out file) it writes a public.xml that pins, for each resource that
 * res defines, the id the given R.java holds, and declares every id of R.java. aapt v1 demands attr at type
 * byte 0x01, so attr and the type R.java has at 0x01 (anim) trade type bytes.
 * With args (--packages, aar dir) it prints the colon-joined packages of the AARs that have res.
 */
public class PublicXml {
    public static void main(String[] args) throws Exception {
        if (args[0].equals("--packages")) {
            StringBuilder sb = new StringBuilder();
            File[] dirs = new File(args[1]).listFiles(File::isDirectory);
            Arrays.sort(dirs);
            for (File d : dirs) {
                File manifest = new File(d, "AndroidManifest.xml");
                if (!manifest.exists() || !new File(d, "res").isDirectory()) continue;
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest.toPath()));
                // Each package is followed by a colon, so two matches print "a.b:c.d:", and no
                // match prints nothing.
                if (m.find()) sb.append(m.group(1)).append(':');
            }
            System.out.print(sb);
            return;
        }
        String r = Files.readString(new File(args[0]).toPath());
        Map<String, Set<String>> defined = defined(new File(args[1]));
        Map<String, String> typeByte = new HashMap<>();
        List<String[]> fields = new ArrayList<>();
        String type = null;
        // The first branch matches a class header and sets the type; int[] fields never match the
        // second branch.
        Matcher m = Pattern.compile("class (\\w+) \\{|public static int (\\w+) = (\\d+);").matcher(r);
        while (m.find()) {
            if (m.group(1) != null) { type = m.group(1); continue; }
            if (type.equals("styleable")) continue;
            // For example, 2130771968 formats as 0x7f010000, and characters 4 to 6 give the type
            // byte "01".
            String hex = String.format("0x%08x", Long.parseLong(m.group(3)));
            fields.add(new String[]{type, m.group(2), hex});
            typeByte.putIfAbsent(type, hex.substring(4, 6));
        }
        String attrByte = typeByte.get("attr");
        String firstType = null;
        // If several types have byte 01, the last in HashMap order wins; if none does, firstType
        // stays null and no field takes the attr byte.
        for (Map.Entry<String, String> e : typeByte.entrySet()) if (e.getValue().equals("01")) firstType = e.getKey();
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String[] f : fields) {
            String name = f[1];
            if (!f[0].equals("id")) {
                // A type absent from res gives an empty set, so its fields are dropped.
                name = resolve(defined.getOrDefault(f[0], Collections.emptySet()), name);
                if (name == null) continue;
            } else {
                // Id fields skip the res check; each is declared here and also pinned below.
                out.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            }
            String id = f[2];
            // With attr at byte 03, attr 0x7f030005 becomes 0x7f010005 and the 0x01 type's
            // 0x7f010002 becomes 0x7f030002; the entry index is kept.
            if (f[0].equals("attr")) id = "0x7f01" + id.substring(6);
            else if (f[0].equals(firstType)) id = "0x7f" + attrByte + id.substring(6);
            out.append("  <public type=\"").append(f[0]).append("\" name=\"").append(name).append("\" id=\"").append(id).append("\"/>\n");
        }
        out.append("</resources>\n");
        File o = new File(args[2]);
        o.getParentFile().mkdirs();
        Files.writeString(o.toPath(), out.toString());
    }

    /** The res name whose R field name is field (dots become underscores), or null. */
    static String resolve(Set<String> names, String field) {
        if (names.contains(field)) return field;
        // A field Theme_App matches the style Theme.App; with several matches, set order picks
        // one.
        for (String n : names) if (n.replace('.', '_').equals(field)) return n;
        return null;
    }

    /**
     * Maps each resource type to the names res defines: non-values directories add file names up
     * to the first dot under the directory type with qualifiers dropped, and values files add the
     * names of matched tags.
     */
    static Map<String, Set<String>> defined(File res) throws Exception {
        Map<String, Set<String>> map = new HashMap<>();
        File[] dirs = res.listFiles(File::isDirectory);
        if (dirs == null) return map;
        Pattern tag = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|attr|item|declare-styleable|bool|integer|plurals)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        for (File d : dirs) {
            String t = d.getName().split("-")[0];
            for (File f : Objects.requireNonNull(d.listFiles())) {
                if (!t.equals("values")) {
                    String n = f.getName();
                    map.computeIfAbsent(t, k -> new HashSet<>()).add(n.substring(0, n.indexOf('.')));
                    if (!f.getName().endsWith(".xml")) continue;
                }
                if (!f.getName().endsWith(".xml")) continue;
                Matcher m = tag.matcher(Files.readString(f.toPath()));
                while (m.find()) {
                    String k = m.group(1);
                    // The attributes on both sides of name are joined so an item's type attribute
                    // is found wherever it sits.
                    String attrs = m.group(2) + m.group(4);
                    if (k.equals("item")) {
                        Matcher tm = Pattern.compile("type=\"(\\w+)\"").matcher(attrs);
                        if (!tm.find()) continue;
                        k = tm.group(1);
                    }
                    // string-array and integer-array both fold into the array type.
                    if (k.endsWith("-array")) k = "array";
                    if (k.equals("declare-styleable")) continue;
                    if (t.equals("values")) map.computeIfAbsent(k, x -> new HashSet<>()).add(m.group(3));
                    else if (k.equals("item") || k.equals("id")) map.computeIfAbsent("id", x -> new HashSet<>()).add(m.group(3));
                }
            }
        }
        return map;
    }
}
