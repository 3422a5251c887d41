/*
 * Reads the R.java named by the first argument into a map from resource type to field name to hex
 * id. It then walks every resource folder from the third argument on and collects the type/name
 * pairs they define, and writes two files under the second argument's values folder. ids.xml
 * declares every id in R.java so that those names exist for aapt. public.xml pins each collected
 * or declared name that R.java also holds to its recorded id.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes values/public.xml and values/ids.xml into a generated res folder, so that aapt gives every resource
 * the resource folders define the id the first commit's R.java holds for it.
 * Usage: java build/PublicIds.java R.java outDir resDir...
 */
public class PublicIds {

    private static final Pattern R_CLASS = Pattern.compile("class (\\w+) \\{");
    /**
     * Only hex int fields count, and each one goes under the most recent class line. For example,
     * inside "class string {", the line "int app_name=0x7f0a0001;" files app_name under string.
     * Fields that come before any class line are skipped by the null check in main.
     */
    private static final Pattern R_FIELD = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
    private static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|integer|bool|array|string-array|integer-array|attr|plurals|drawable|fraction)"
                    + "\\s[^>]*?name=\"([^\"]+)\"");
    /**
     * Matches an item element with its type attribute either before or after its name attribute.
     * Which alternative matched decides whether groups 1 and 2 or groups 3 and 4 are set.
     */
    private static final Pattern ITEM = Pattern.compile("<item\\s[^>]*?type=\"(\\w+)\"[^>]*?name=\"([^\"]+)\"|"
            + "<item\\s[^>]*?name=\"([^\"]+)\"[^>]*?type=\"(\\w+)\"");

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, String>> ids = new LinkedHashMap<>();
        String type = null;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            Matcher c = R_CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
                ids.put(type, new LinkedHashMap<>());
            }
            Matcher f = R_FIELD.matcher(line);
            if (f.find() && type != null) {
                ids.get(type).put(f.group(1), f.group(2));
            }
        }
        TreeSet<String> defined = new TreeSet<>();
        for (int i = 2; i < args.length; i++) {
            try (Stream<Path> files = Files.walk(Paths.get(args[i]))) {
                // The cast turns the stream's iterator into an Iterable for the loop, while the
                // try block still closes the walk.
                for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    collect(p, defined);
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idXml = new StringBuilder(pub);
        // The ids from R.java also go into defined, so each one gets a public entry even when no
        // resource file declares it. As a TreeSet, defined drops duplicates and keeps the output
        // sorted by type and then name.
        for (Map.Entry<String, String> id : ids.getOrDefault("id", Map.of()).entrySet()) {
            idXml.append("    <item type=\"id\" name=\"").append(id.getKey()).append("\"/>\n");
            defined.add("id/" + id.getKey());
        }
        for (String d : defined) {
            String t = d.substring(0, d.indexOf('/'));
            String name = d.substring(t.length() + 1);
            // R.java field names have underscores where resource names have dots. For example,
            // style/Theme.App is looked up as Theme_App. A name missing from R.java gets no public
            // entry.
            String id = ids.getOrDefault(t, Map.of()).get(name.replace('.', '_'));
            if (id != null) {
                pub.append("    <public type=\"").append(t).append("\" name=\"").append(name)
                        .append("\" id=\"").append(id).append("\"/>\n");
            }
        }
        Path out = Paths.get(args[1], "values");
        Files.createDirectories(out);
        Files.writeString(out.resolve("public.xml"), pub.append("</resources>\n"));
        Files.writeString(out.resolve("ids.xml"), idXml.append("</resources>\n"));
    }

    private static void collect(Path p, TreeSet<String> defined) throws IOException {
        String dir = p.getParent().getFileName().toString();
        // Folder qualifiers are cut off, so both drawable-hdpi and drawable give the type
        // drawable.
        String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
        String file = p.getFileName().toString();
        if (!type.equals("values")) {
            // Any file outside values defines one resource named up to the first dot. For example,
            // layout/main.xml gives layout/main and ic.9.png gives drawable/ic.
            defined.add(type + "/" + file.substring(0, file.indexOf('.')));
        }
        if (!file.endsWith(".xml")) {
            return;
        }
        String text = Files.readString(p);
        if (type.equals("values")) {
            Matcher v = VALUE.matcher(text);
            while (v.find()) {
                String t = v.group(1);
                // string-array and integer-array entries are filed under array, which is where
                // aapt places them in R.
                defined.add((t.endsWith("-array") ? "array" : t) + "/" + v.group(2));
            }
            Matcher item = ITEM.matcher(text);
            while (item.find()) {
                defined.add(item.group(1) != null ? item.group(1) + "/" + item.group(2)
                        : item.group(4) + "/" + item.group(3));
            }
        }
    }
}
