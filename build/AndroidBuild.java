/*
 * Builds the app's resources from the AARs in the first argument's directory. Each AAR is read
 * once: its jars go to target/classes, its res files go to a folder of their own with values XML
 * patched, and its manifest package and every @+id name are collected. One ids.xml then declares
 * the collected ids, and aapt runs with the app's res, each AAR folder and that file as -S.
 * Afterwards checkIds compares the app's generated R against the checked-in one, and the other
 * generated R files are copied into generated-sources. Paths such as src/main are relative, so it
 * must run from the project root.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build: unpacks the AARs (classes into target/classes, res/ for aapt),
 * makes Debian's aapt v1 build resources.ap_ and the libraries' R classes, and fails when aapt gave a
 * resource of the first commit's R.java another id.
 * Run as: java build/AndroidBuild.java AARS_DIR TARGET_DIR
 */
public class AndroidBuild {

    /**
     * Passed to aapt with -I so that android: references in the app and AAR resources resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * find() keeps only the first package attribute in the manifest text.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Collects ids that are declared inline in any res XML; the class allows only letters, digits,
     * '_' and '.', so a name can never contain a quote.
     */
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * Matches a whole opening attr tag, up to its first '>', whose name starts with android:.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>");
    /**
     * Reads one int field with or without final; only hex values match, so decimal fields are
     * ignored.
     */
    static final Pattern R_FIELD = Pattern.compile("public static (?:final )?int (\\w+) ?= ?(0x[0-9a-fA-F]+);");

    public static void main(String[] args) throws Exception {
        Path aars = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Path classes = target.resolve("classes");
        Path resRoot = target.resolve("aar-res");
        Path gen = target.resolve("aapt-gen");
        Files.createDirectories(classes);
        // Old unpacked res and generated R files are deleted so that the folders of removed AARs
        // never reach aapt; classes is kept because unjar never overwrites.
        deleteTree(resRoot);
        deleteTree(gen);
        // The app's own res is listed before every AAR folder; -m makes package directories under
        // -J.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
                "-S", "src/main/res"));
        // Sorted sets drop duplicates and keep the command and ids.xml the same from run to run.
        TreeSet<String> packages = new TreeSet<>();
        TreeSet<String> ids = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorting fixes the order of the -S folders and decides which AAR's class wins in
            // unjar.
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : files) {
            // For example, core-1.0.aar gives the folder core-1.0.
            String name = aar.getFileName().toString().replace(".aar", "");
            Path res = resRoot.resolve(name);
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) {
                        continue;
                    }
                    // unjar reads the nested jar from the current entry of this same stream.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip, classes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        // Decoded with the default charset, which is enough to find the attribute.
                        Matcher m = PACKAGE.matcher(new String(zip.readAllBytes()));
                        if (m.find()) {
                            packages.add(m.group(1));
                        }
                    } else if (n.startsWith("res/")) {
                        // Cutting the leading "res/" maps res/values/x.xml to
                        // aar-res/<name>/values/x.xml.
                        Path out = res.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.readAllBytes();
                        // Only XML is decoded and re-encoded; images and other binary files are
                        // copied byte for byte.
                        if (n.endsWith(".xml")) {
                            String text = new String(data, "UTF-8");
                            Matcher m = NEW_ID.matcher(text);
                            while (m.find()) {
                                ids.add(m.group(1));
                            }
                            // Also matches qualified folders such as values-v21.
                            if (n.startsWith("res/values")) {
                                text = patchValues(text);
                            }
                            data = text.getBytes("UTF-8");
                        }
                        Files.write(out, data);
                    }
                }
            }
            // An AAR without a res folder adds no -S.
            if (Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
        }
        Path idsFile = resRoot.resolve("zz-ids/values/ids.xml");
        Files.createDirectories(idsFile.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) {
            sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Files.writeString(idsFile, sb.append("</resources>\n").toString());
        command.add("-S");
        // The -S folder is zz-ids, two levels above ids.xml.
        command.add(idsFile.getParent().getParent().toString());
        // The app's package comes from -M, so it is left out of the extra packages.
        packages.remove("com.ixvidex.driver");
        command.addAll(List.of("--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Files.createDirectories(gen);
        // inheritIO shows aapt's output in the build log; any nonzero exit fails the build.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path appR = gen.resolve("com/ixvidex/driver/R.java");
        // The checked-in R.java is resolved from the working directory.
        checkIds(Paths.get("src/main/java/com/ixvidex/driver/R.java"), appR);
        Path sources = target.resolve("generated-sources/aapt");
        // Cleared so that the R files of dropped libraries do not linger.
        deleteTree(sources);
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                // The app's R is not copied because src/main/java already has its own.
                if (f.equals(appR)) {
                    continue;
                }
                Path out = sources.resolve(gen.relativize(f));
                Files.createDirectories(out.getParent());
                // The package path is kept, so aapt-gen/androidx/appcompat/R.java becomes
                // generated-sources/aapt/androidx/appcompat/R.java.
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 reads neither {@code <id name=.../>} nor a format on an android: attr of a styleable. */
    static String patchValues(String text) {
        // $1 keeps the quotes, so <id name="x"/> becomes <item type="id" name="x"/>.
        text = text.replaceAll("<id name=(\"[^\"]*\")\\s*/>", "<item type=\"id\" name=$1/>");
        // Handles only the empty paired form; an id element with content is left unchanged.
        text = text.replaceAll("<id name=(\"[^\"]*\")\\s*>\\s*</id>", "<item type=\"id\" name=$1/>");
        Matcher m = ANDROID_ATTR.matcher(text);
        StringBuilder sb = new StringBuilder();
        // For example, <attr name="android:text" format="string"/> becomes <attr
        // name="android:text"/>; quoteReplacement keeps any $ or backslash in the tag literal.
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Every resource that the code takes from R.java and aapt made must have R.java's id. */
    static void checkIds(Path given, Path made) throws IOException {
        // Both maps go from "type.name" to hex text, such as "id.toolbar" to "0x7f0a0001".
        Map<String, String> want = fields(given);
        Map<String, String> got = fields(made);
        TreeSet<String> used = new TreeSet<>();
        // Walks the R.java directory and its subdirectories, leaving out R.java itself.
        try (Stream<Path> s = Files.walk(given.getParent())) {
            for (Path f : s.filter(f -> f.toString().endsWith(".java") && !f.equals(given)).toList()) {
                // Purely textual: a match inside a comment counts, and android.R.id.home counts as
                // id.home.
                Matcher m = Pattern.compile("R\\.(\\w+)\\.(\\w+)").matcher(Files.readString(f));
                while (m.find()) {
                    used.add(m.group(1) + "." + m.group(2));
                }
            }
        }
        List<String> wrong = new ArrayList<>();
        // A name missing from either file, or one the code never references, is not checked.
        for (Map.Entry<String, String> e : got.entrySet()) {
            String id = want.get(e.getKey());
            if (id != null && used.contains(e.getKey())
                    && Long.decode(id).longValue() != Long.decode(e.getValue()).longValue()) {
                wrong.add(e.getKey() + " is " + e.getValue() + ", R.java has " + id);
            }
        }
        if (!wrong.isEmpty()) {
            throw new IllegalStateException("resource ids differ from R.java:\n" + String.join("\n", wrong));
        }
    }

    static Map<String, String> fields(Path r) throws IOException {
        Map<String, String> map = new TreeMap<>();
        // Stays empty until a nested class line is seen.
        String type = "";
        for (String line : Files.readAllLines(r)) {
            Matcher c = Pattern.compile("class (\\w+)").matcher(line);
            // The outer "class R " line is skipped, so nested classes like "class id {" set the
            // type.
            if (c.find() && !line.contains("class R ")) {
                type = c.group(1);
            }
            Matcher m = R_FIELD.matcher(line);
            if (m.find()) {
                // A repeated key keeps the last value.
                map.put(type + "." + m.group(1), m.group(2));
            }
        }
        return map;
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        // Left open because closing it would also close the AAR stream that it reads from.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            Path out = classes.resolve(e.getName());
            // Existing files are skipped, so the first AAR in sorted order wins and classes from
            // earlier runs stay.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") || Files.exists(out)) {
                continue;
            }
            Files.createDirectories(out.getParent());
            Files.write(out, jar.readAllBytes());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) {
                Files.delete(p);
            }
        }
    }
}
