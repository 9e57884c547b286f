// AndroidRes: the Android part of the Maven build (no Android SDK, no Gradle).
// Unpacks AAR classes into the class folders, filters AAR and app resources so that Debian's aapt (v1, API 29)
// accepts them, merges the manifest, runs aapt, then writes R classes, BuildConfig and Robolectric's test_config.
// Usage: java tools/AndroidRes.java work=... mainAars=@file testAars=@file manifest=... res=dir[:dir] assets=...
//        classes=... testClasses=... rOut=... maxApi=29 rPackages=a.b,c.d [verbose=true]
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AndroidRes {
    static final String AAPT = "/usr/bin/aapt";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    static final String VERSION = "1"; // bump when the resource filter changes, to redo the cached AAR copies
    static final List<String> MANIFEST_TAGS = List.of("uses-permission", "permission");
    static final List<String> COMPONENT_TAGS =
        List.of("activity", "activity-alias", "service", "receiver", "provider", "meta-data", "uses-library");
    static final List<String> CLASS_TAGS = COMPONENT_TAGS.subList(0, 5); // their android:name is a class name

    static final Map<String, String> arg = new HashMap<>();
    static boolean verbose;
    static Path work;
    static String appPkg;
    static int maxApi;
    static Set<String> frameworkAttrs;
    static final Set<String> standIns = new TreeSet<>(); // android:X attrs unknown to aapt used in declare-styleable

    /** One AAR: its file, a unique folder name, and its manifest, package and R.txt. */
    record Aar(Path file, String name, byte[] manifest, String pkg, String rTxt) {}

    /** One line of R.txt: "int attr foo 0x7f010000" or "int[] styleable Foo { 0x.., 0x.. }". */
    record Sym(String javaType, String type, String name, String value) {}

    public static void main(String[] args) throws Exception {
        long start = System.currentTimeMillis();
        for (String a : args) {
            int i = a.indexOf('=');
            if (i < 0) fail("bad argument (want key=value): " + a);
            arg.put(a.substring(0, i), a.substring(i + 1));
        }
        verbose = "true".equals(arg.get("verbose"));
        work = Path.of(need("work"));
        maxApi = Integer.parseInt(arg.getOrDefault("maxApi", "29"));
        Files.createDirectories(work);

        List<Path> mainAars = pathList("mainAars"), testAars = pathList("testAars");
        testAars.removeAll(mainAars);
        unpackClasses(mainAars, Path.of(need("classes")), "main");
        unpackClasses(testAars, Path.of(need("testClasses")), "test");
        log("classes unpacked", start);

        frameworkAttrs = frameworkAttrs();
        List<Aar> aars = new ArrayList<>();
        Set<String> names = new HashSet<>(List.of("app"));
        for (Path p : concat(mainAars, testAars)) aars.add(readAar(p, names));

        // Resources: the app's own, then each AAR's, then the stand-in attrs.
        List<Path> resDirs = new ArrayList<>();
        Path appRes = work.resolve("res/app");
        deleteTree(appRes);
        Map<String, byte[]> appFiles = new TreeMap<>(); // res= lists the app's folders (its own, then the stand-ins')
        for (String dir : need("res").split(File.pathSeparator)) appFiles.putAll(readTree(Path.of(dir)));
        filterRes(appFiles, appRes, standIns);
        resDirs.add(appRes);
        for (Aar aar : aars) {
            Path dir = copyAarRes(aar);
            if (dir != null) resDirs.add(dir);
        }
        Path compat = work.resolve("compat-res");
        deleteTree(compat);
        if (!standIns.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String s : standIns)
                sb.append("    <attr name=\"android_").append(s)
                  .append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n");
            write(compat.resolve("values/androidres-compat.xml"), sb.append("</resources>\n").toString());
            resDirs.add(compat);
        }
        log("resources filtered", start);

        Document manifest = mergeManifest(Path.of(need("manifest")), aars);
        String pkg = manifest.getDocumentElement().getAttribute("package");
        Path manifestOut = work.resolve("AndroidManifest.xml");
        writeXml(manifest, manifestOut);

        Path assets = work.resolve("assets");
        copyAssets(Path.of(need("assets")), aars, assets);

        Path rDir = work.resolve("aapt-r"), apk = work.resolve("resources.ap_");
        runAapt(manifestOut, assets, resDirs, rDir, apk);
        log("aapt done", start);

        writeRClasses(pkg, aars, Files.readString(rDir.resolve("R.txt")));
        writeBuildConfig(pkg, manifest.getDocumentElement());
        String props = "android_merged_manifest=" + manifestOut.toAbsolutePath() + "\n"
            + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
            + "android_custom_package=" + pkg + "\n"
            + "android_merged_assets=" + assets.toAbsolutePath() + "\n";
        writeIfChanged(Path.of(need("testClasses"), "com/android/tools/test_config.properties"), props);
        System.out.printf("AndroidRes: %d AARs, package %s, %d ms%n", aars.size(), pkg, System.currentTimeMillis() - start);
    }

    // ---------- 1. AAR classes ----------

    /** Unzips classes.jar and libs/*.jar of each AAR into dir, unless a stamp shows it was done for the same list. */
    static void unpackClasses(List<Path> aars, Path dir, String tag) throws IOException {
        Path stamp = work.resolve("unpacked-" + tag + ".txt");
        String key = dir.toAbsolutePath() + "\n" + describe(aars);
        if (Files.isDirectory(dir) && Files.exists(stamp) && Files.readString(stamp).equals(key)) return;
        Set<String> services = new HashSet<>(); // service files written in this run: later ones are appended
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (!e.getName().equals("classes.jar") && !e.getName().matches("libs/[^/]+\\.jar")) continue;
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry j; (j = jar.getNextEntry()) != null; ) extractClassEntry(jar, j, dir, services);
                    }
                }
            }
        }
        Files.createDirectories(dir);
        Files.writeString(stamp, key);
    }

    static void extractClassEntry(InputStream in, ZipEntry e, Path dir, Set<String> services) throws IOException {
        String name = e.getName();
        if (e.isDirectory() || name.contains("..") || name.equals("module-info.class")) return;
        boolean service = name.startsWith("META-INF/services/");
        if (name.startsWith("META-INF/") && !service && !name.endsWith(".kotlin_module")) return;
        Path out = dir.resolve(name);
        Files.createDirectories(out.getParent());
        if (service && !services.add(name)) {
            Files.write(out, "\n".getBytes(UTF_8), StandardOpenOption.APPEND);
            Files.write(out, in.readAllBytes(), StandardOpenOption.APPEND);
        } else {
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ---------- 2. Resources ----------

    static Aar readAar(Path file, Set<String> names) throws Exception {
        String name = file.getFileName().toString().replaceFirst("\\.aar$", "");
        for (int i = 2; !names.add(name); i++) name = name.replaceFirst("~\\d+$", "") + "~" + i;
        try (ZipFile zip = new ZipFile(file.toFile())) {
            byte[] manifest = entry(zip, "AndroidManifest.xml");
            if (manifest == null) fail(file + " has no AndroidManifest.xml");
            String pkg = parseXml(manifest).getDocumentElement().getAttribute("package");
            byte[] r = entry(zip, "R.txt");
            return new Aar(file, name, manifest, pkg, r == null ? "" : new String(r, UTF_8));
        }
    }

    /** Copies the AAR's res/ (filtered) to work/res/NAME; reuses the last copy when the AAR did not change. */
    static Path copyAarRes(Aar aar) throws Exception {
        Path out = work.resolve("res").resolve(aar.name());
        Path stamp = work.resolve("res").resolve(aar.name() + ".stamp"); // goes when work/res goes
        String key = "v" + VERSION + " " + maxApi + " " + describe(List.of(aar.file())).trim();
        if (Files.exists(stamp)) {
            List<String> lines = Files.readAllLines(stamp);
            if (lines.get(0).equals(key)) {
                standIns.addAll(lines.subList(1, lines.size()));
                return Files.isDirectory(out) ? out : null;
            }
        }
        deleteTree(out);
        Map<String, byte[]> files = new TreeMap<>();
        try (ZipFile zip = new ZipFile(aar.file().toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory() || !e.getName().startsWith("res/") || e.getName().contains("..")) continue;
                try (InputStream in = zip.getInputStream(e)) { files.put(e.getName().substring(4), in.readAllBytes()); }
            }
        }
        Set<String> mine = new TreeSet<>();
        filterRes(files, out, mine);
        standIns.addAll(mine);
        write(stamp, key + "\n" + String.join("\n", mine));
        return Files.isDirectory(out) ? out : null;
    }

    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?=-|$)");
    static final Pattern MACRO_DEF = Pattern.compile("(?s)\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    static final Pattern ANDROID_ITEM = Pattern.compile("(?s)\\s*<item\\s+[^>]*?name=\"android:(\\w+)\"[^>]*?(?:/>|>.*?</item>)");
    static final Pattern ANDROID_ATTR_DEF = Pattern.compile("<attr\\s+([^>]*?)name=\"android:(\\w+)\"([^>]*?)(/?)>");
    static final Pattern FORMAT = Pattern.compile("\\s*format=\"[^\"]*\"");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([^<]*%p?)\\s*</dimen>");
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
    static final Pattern ANDROID_ATTRIBUTE = Pattern.compile("\\s+android:(\\w+)\\s*=\\s*\"[^\"]*\"");

    /** Writes res files (path below res/ -> content) to out, skipping -vNN dirs above maxApi and rewriting XML for aapt v1. */
    static void filterRes(Map<String, byte[]> files, Path out, Set<String> standInsFound) throws IOException {
        Map<String, String> macros = new HashMap<>();
        for (var f : files.entrySet()) {
            if (!f.getKey().startsWith("values") || !f.getKey().endsWith(".xml")) continue;
            Matcher m = MACRO_DEF.matcher(new String(f.getValue(), UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (var f : files.entrySet()) {
            String rel = f.getKey();
            int slash = rel.indexOf('/');
            if (slash < 0) continue;
            Matcher v = VERSION_QUALIFIER.matcher(rel.substring(0, slash));
            if (v.find() && Integer.parseInt(v.group(1)) > maxApi) continue;
            byte[] data = f.getValue();
            if (rel.endsWith(".xml")) data = rewriteXml(rel, new String(data, UTF_8), macros, standInsFound).getBytes(UTF_8);
            Path p = out.resolve(rel);
            Files.createDirectories(p.getParent());
            Files.write(p, data);
        }
    }

    /** The text rewrites of build-recipe.md §4. */
    static String rewriteXml(String rel, String s, Map<String, String> macros, Set<String> standInsFound) {
        for (int depth = 0; s.contains("@macro/") && depth < 10; depth++)
            s = replace(MACRO_REF, s, m -> macros.getOrDefault(m.group(1), m.group()));
        if (rel.startsWith("values")) {
            s = MACRO_DEF.matcher(s).replaceAll("");
            s = replace(ANDROID_ITEM, s, m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
            s = replace(ANDROID_ATTR_DEF, s, m -> {
                String others = FORMAT.matcher(" " + m.group(1) + m.group(3)).replaceAll("").stripTrailing();
                if (frameworkAttrs.contains(m.group(2))) // a framework attr redeclared with a format: drop the format
                    return "<attr name=\"android:" + m.group(2) + "\"" + others + m.group(4) + ">";
                standInsFound.add(m.group(2)); // unknown to API 29 (e.g. lStar): a local stand-in keeps the R field name
                return "<attr name=\"android_" + m.group(2) + "\"" + others + m.group(4) + ">";
            });
            s = FRACTION_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
            s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        } else {
            s = s.replace("\"@id/", "\"@+id/");
        }
        return replace(ANDROID_ATTRIBUTE, s, m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
    }

    static String replace(Pattern p, String s, java.util.function.Function<MatchResult, String> f) {
        return p.matcher(s).replaceAll(m -> Matcher.quoteReplacement(f.apply(m)));
    }

    /** Names of the attrs in framework-res.apk (from aapt dump resources), cached in work. */
    static Set<String> frameworkAttrs() throws Exception {
        Path cache = work.resolve("framework-attrs.txt");
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder(AAPT, "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
            Set<String> attrs = new TreeSet<>();
            Pattern spec = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+):");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    Matcher m = spec.matcher(line);
                    if (m.find()) attrs.add(m.group(1));
                }
            }
            if (p.waitFor() != 0 || attrs.isEmpty()) fail("aapt dump resources " + FRAMEWORK + " failed");
            write(cache, String.join("\n", attrs));
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    // ---------- 3. Manifest ----------

    static Document mergeManifest(Path appManifest, List<Aar> aars) throws Exception {
        Document doc = parseXml(Files.readAllBytes(appManifest));
        Element root = doc.getDocumentElement();
        String pkg = appPkg = root.getAttribute("package");
        if (pkg.isEmpty()) fail(appManifest + " has no package attribute");
        Element app = firstChild(root, "application");
        if (app == null) app = (Element) root.appendChild(doc.createElement("application"));
        Map<String, Element> declared = new HashMap<>(); // "tag name" -> element in the merged manifest
        for (Element e : children(root)) if (MANIFEST_TAGS.contains(e.getTagName())) declared.put(key(e, pkg), e);
        for (Element e : children(app)) declared.put(key(e, pkg), e);
        for (Aar aar : aars) {
            Element libRoot = parseXml(aar.manifest()).getDocumentElement();
            for (Element e : children(libRoot))
                if (MANIFEST_TAGS.contains(e.getTagName())) mergeElement(e, root, app, declared, aar.pkg());
            Element libApp = firstChild(libRoot, "application");
            if (libApp == null) continue;
            for (Element e : children(libApp))
                if (COMPONENT_TAGS.contains(e.getTagName())) mergeElement(e, app, null, declared, aar.pkg());
        }
        cleanManifest(root, pkg);
        return doc;
    }

    /** Adds a library element unless declared already; for a component declared twice, adds its missing meta-data. */
    static void mergeElement(Element lib, Element parent, Node before, Map<String, Element> declared, String libPkg) {
        Document doc = parent.getOwnerDocument();
        String key = key(lib, libPkg);
        Element have = declared.get(key);
        if (have == null) {
            Element copy = (Element) doc.importNode(lib, true);
            String name = copy.getAttributeNS(ANDROID_NS, "name");
            if (CLASS_TAGS.contains(lib.getTagName()) && !name.isEmpty())
                copy.setAttributeNS(ANDROID_NS, "android:name", className(name, libPkg));
            parent.insertBefore(copy, before);
            declared.put(key, copy);
            return;
        }
        String node = have.getAttributeNS(TOOLS_NS, "node");
        if (node.equals("remove") || node.equals("replace")) return;
        for (Element m : children(lib)) {
            if (!m.getTagName().equals("meta-data")) continue;
            String name = m.getAttributeNS(ANDROID_NS, "name");
            boolean known = children(have).stream()
                .anyMatch(x -> x.getTagName().equals("meta-data") && x.getAttributeNS(ANDROID_NS, "name").equals(name));
            if (!known) have.appendChild(doc.importNode(m, true));
        }
    }

    static String key(Element e, String pkg) {
        String name = e.getAttributeNS(ANDROID_NS, "name").replace("${applicationId}", appPkg);
        return e.getTagName() + " " + (CLASS_TAGS.contains(e.getTagName()) ? className(name, pkg) : name);
    }

    static String className(String name, String pkg) {
        if (name.startsWith(".")) return pkg + name;
        return name.contains(".") || name.isEmpty() ? name : pkg + "." + name;
    }

    /** Drops tools:node="remove" elements, tools: attributes and android: attributes aapt v1 does not know; expands ${applicationId}. */
    static void cleanManifest(Element e, String pkg) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS_NS.equals(a.getNamespaceURI())
                || ANDROID_NS.equals(a.getNamespaceURI()) && !frameworkAttrs.contains(a.getLocalName())) {
                if (verbose && !TOOLS_NS.equals(a.getNamespaceURI())) System.out.println("manifest: dropped " + a.getName());
                e.removeAttributeNode(a);
            } else if (a.getValue().contains("${applicationId}")) {
                a.setValue(a.getValue().replace("${applicationId}", pkg));
            }
        }
        for (Node n = e.getFirstChild(), next; n != null; n = next) { // blank text, comments: the writer re-indents
            next = n.getNextSibling();
            if (n instanceof Comment || n instanceof Text t && t.getData().isBlank()) e.removeChild(n);
        }
        for (Element c : children(e)) {
            if ("remove".equals(c.getAttributeNS(TOOLS_NS, "node"))) e.removeChild(c);
            else cleanManifest(c, pkg);
        }
    }

    // ---------- 4. Assets ----------

    /** The app's assets, then each AAR's assets/ (the first copy of a path wins). */
    static void copyAssets(Path appAssets, List<Aar> aars, Path out) throws IOException {
        deleteTree(out);
        Files.createDirectories(out);
        for (var f : readTree(appAssets).entrySet()) write(out.resolve(f.getKey()), f.getValue());
        for (Aar aar : aars) {
            try (ZipFile zip = new ZipFile(aar.file().toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory() || !name.startsWith("assets/") || name.contains("..")) continue;
                    Path p = out.resolve(name.substring(7));
                    if (Files.exists(p)) continue;
                    try (InputStream in = zip.getInputStream(e)) { write(p, in.readAllBytes()); }
                }
            }
        }
    }

    // ---------- 5. aapt ----------

    static void runAapt(Path manifest, Path assets, List<Path> resDirs, Path rDir, Path apk) throws Exception {
        deleteTree(rDir);
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of(AAPT, "package", "-f", "-m", "--auto-add-overlay",
            "--no-version-vectors", "--max-res-version", String.valueOf(maxApi), "-M", manifest.toString(),
            "-I", FRAMEWORK, "-F", apk.toString(), "-J", rDir.toString(), "--output-text-symbols", rDir.toString(),
            "-A", assets.toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        write(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(output);
            fail("aapt failed (exit " + rc + "); the command is in " + work.resolve("aapt-command.txt"));
        }
        if (verbose) System.out.println(output);
    }

    // ---------- 6, 7. R classes and BuildConfig ----------

    static void writeRClasses(String pkg, List<Aar> aars, String rTxt) throws IOException {
        Map<String, Sym> table = parseRTxt(rTxt);
        Path rOut = Path.of(need("rOut"));
        Set<String> fullPackages = new LinkedHashSet<>();
        fullPackages.add(pkg);
        for (String p : arg.getOrDefault("rPackages", "").split(",")) if (!p.isBlank()) fullPackages.add(p.trim());
        for (String p : fullPackages) writeIfChanged(javaFile(rOut, p, "R"), rClass(p, table.values(), true));

        Map<String, Map<String, Sym>> libSymbols = new TreeMap<>(); // package -> symbols named in its AARs' R.txt
        int missing = 0;
        for (Aar aar : aars) {
            if (aar.pkg().isEmpty() || fullPackages.contains(aar.pkg()) || aar.rTxt().isBlank()) continue;
            Map<String, Sym> syms = libSymbols.computeIfAbsent(aar.pkg(), k -> new LinkedHashMap<>());
            for (String k : parseRTxt(aar.rTxt()).keySet()) {
                Sym s = table.get(k);
                if (s != null) { syms.put(k, s); continue; }
                missing++;
                if (verbose) System.out.println("R: " + aar.name() + " symbol not linked: " + k);
            }
        }
        for (var e : libSymbols.entrySet()) writeIfChanged(javaFile(rOut, e.getKey(), "R"), rClass(e.getKey(), e.getValue().values(), false));
        // An R left from an earlier run for a package no longer written would clash with a committed or moved R.
        Set<Path> written = new HashSet<>();
        for (String p : fullPackages) written.add(javaFile(rOut, p, "R"));
        for (String p : libSymbols.keySet()) written.add(javaFile(rOut, p, "R"));
        try (var files = Files.walk(rOut)) {
            for (Path f : files.filter(f -> f.getFileName().toString().equals("R.java")).toList()) if (!written.contains(f)) Files.delete(f);
        }
        if (missing > 0) System.out.println("AndroidRes: " + missing + " library R symbols were not linked (e.g. only in -vNN > " + maxApi + ")");
    }

    static Map<String, Sym> parseRTxt(String text) {
        Map<String, Sym> syms = new LinkedHashMap<>();
        for (String line : text.split("\n")) {
            String[] f = line.trim().split(" ", 4);
            if (f.length == 4) syms.put(f[1] + " " + f[2], new Sym(f[0], f[1], f[2], f[3]));
        }
        return syms;
    }

    static String rClass(String pkg, Collection<Sym> syms, boolean isFinal) {
        Map<String, StringBuilder> types = new TreeMap<>();
        String mod = isFinal ? "public static final " : "public static ";
        for (Sym s : syms)
            types.computeIfAbsent(s.type(), t -> new StringBuilder())
                 .append("        ").append(mod).append(s.javaType()).append(' ').append(s.name())
                 .append(" = ").append(s.value()).append(";\n");
        StringBuilder sb = new StringBuilder("// Generated by tools/AndroidRes.java from aapt's R.txt. Do not edit.\n");
        sb.append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        for (var t : types.entrySet())
            sb.append("\n    public static final class ").append(t.getKey()).append(" {\n        private ")
              .append(t.getKey()).append("() {}\n").append(t.getValue()).append("    }\n");
        return sb.append("}\n").toString();
    }

    static void writeBuildConfig(String pkg, Element root) throws IOException {
        String code = root.getAttributeNS(ANDROID_NS, "versionCode"), name = root.getAttributeNS(ANDROID_NS, "versionName");
        String java = "// Generated by tools/AndroidRes.java. Do not edit.\npackage " + pkg + ";\n\n"
            + "public final class BuildConfig {\n"
            + "    public static final boolean DEBUG = true;\n"
            + "    public static final String APPLICATION_ID = \"" + pkg + "\";\n"
            + "    public static final String BUILD_TYPE = \"debug\";\n"
            + "    public static final int VERSION_CODE = " + (code.isEmpty() ? "1" : code) + ";\n"
            + "    public static final String VERSION_NAME = \"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\";\n"
            + "}\n";
        writeIfChanged(javaFile(Path.of(need("rOut")), pkg, "BuildConfig"), java);
    }

    static Path javaFile(Path root, String pkg, String cls) {
        return root.resolve(pkg.replace('.', '/')).resolve(cls + ".java");
    }

    // ---------- helpers ----------

    static String need(String key) {
        String v = arg.get(key);
        if (v == null || v.isEmpty()) fail("missing argument " + key + "=...");
        return v;
    }

    /** A ':'-separated path list, given inline or as @file (as written by dependency:build-classpath). */
    static List<Path> pathList(String key) throws IOException {
        String v = arg.getOrDefault(key, "");
        if (v.startsWith("@")) {
            Path f = Path.of(v.substring(1));
            if (!Files.exists(f)) fail(key + ": " + f + " does not exist (run dependency:build-classpath first)");
            v = Files.readString(f);
        }
        List<Path> list = new ArrayList<>();
        for (String s : v.trim().split(File.pathSeparator))
            if (s.trim().endsWith(".aar")) list.add(Path.of(s.trim()));
        return list;
    }

    static String describe(List<Path> files) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path p : files) sb.append(p).append(' ').append(Files.size(p)).append(' ').append(Files.getLastModifiedTime(p).toMillis()).append('\n');
        return sb.toString();
    }

    static <T> List<T> concat(List<T> a, List<T> b) {
        List<T> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    static byte[] entry(ZipFile zip, String name) throws IOException {
        ZipEntry e = zip.getEntry(name);
        if (e == null) return null;
        try (InputStream in = zip.getInputStream(e)) { return in.readAllBytes(); }
    }

    /** Files under dir (path relative to dir, with '/') -> content; empty when dir does not exist. */
    static Map<String, byte[]> readTree(Path dir) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        if (!Files.isDirectory(dir)) return files;
        try (var walk = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator)
                files.put(dir.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
        }
        return files;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    static void write(Path p, String s) throws IOException { write(p, s.getBytes(UTF_8)); }

    static void write(Path p, byte[] b) throws IOException {
        Files.createDirectories(p.toAbsolutePath().getParent());
        Files.write(p, b);
    }

    /** Leaves an unchanged file alone, so that the compilers see no change. */
    static void writeIfChanged(Path p, String s) throws IOException {
        if (Files.exists(p) && Files.readString(p).equals(s)) return;
        write(p, s);
    }

    static Document parseXml(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    static void writeXml(Document doc, Path out) throws Exception {
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(bytes));
        writeIfChanged(out, bytes.toString(UTF_8));
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element c) list.add(c);
        return list;
    }

    static Element firstChild(Element e, String tag) {
        return children(e).stream().filter(c -> c.getTagName().equals(tag)).findFirst().orElse(null);
    }

    static void log(String what, long start) {
        if (verbose) System.out.printf("AndroidRes: %s at %d ms%n", what, System.currentTimeMillis() - start);
    }

    static void fail(String message) {
        System.err.println("AndroidRes: " + message);
        System.exit(1);
    }
}
