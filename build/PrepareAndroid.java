/*
 * Turns each AAR dependency into ordinary class-path content and generated sources for a plain
 * Java build. main reads the two AAR lists, unpacks each AAR with unzip and hands its jars to
 * copyJar. copyJar rewrites class files through remap and collects service files in the shared
 * services map instead of writing them. Manifest fragments, resource directories and package names
 * build up in local variables during the loop. Only after every AAR is copied are the service
 * files written, the unmapped report filtered, the manifest merged, aapt run and BuildConfig
 * written, and that order must be kept.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: it stands in for the Android
 * Gradle plugin's AAR handling. Every AAR dependency is unpacked: its classes go to target/classes
 * (test-only AARs to target/test-classes), with the old support library names rewritten to
 * androidx; library manifests are merged into the app manifest; Debian's aapt makes R.java
 * and the resource package that Robolectric loads; and the app's BuildConfig is written.
 * Maven lists the AARs in target/aar-main.txt and target/aar-test.txt; ASM comes on the class path.
 * Arguments: project directory, framework-res.apk path.
 */
public class PrepareAndroid {
    /**
     * Keys are prefixes of internal names, tried in insertion order, and the first key that starts
     * a name wins while the rest of the name is kept. So
     * android/support/v4/app/Fragment$SavedState becomes
     * androidx/fragment/app/Fragment$SavedState, and the annotation key moves a whole package.
     */
    static final Map<String, String> SUPPORT_TO_ANDROIDX = new LinkedHashMap<>();
    static {
        SUPPORT_TO_ANDROIDX.put("android/support/annotation/", "androidx/annotation/");
        SUPPORT_TO_ANDROIDX.put("android/support/media/ExifInterface", "androidx/exifinterface/media/ExifInterface");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment");
        SUPPORT_TO_ANDROIDX.put("android/support/v7/app/AppCompatActivity", "androidx/appcompat/app/AppCompatActivity");
        SUPPORT_TO_ANDROIDX.put("android/support/v7/app/AlertDialog", "androidx/appcompat/app/AlertDialog");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/view/MotionEventCompat", "androidx/core/view/MotionEventCompat");
        SUPPORT_TO_ANDROIDX.put("android/support/v4/view/ViewConfigurationCompat", "androidx/core/view/ViewConfigurationCompat");
    }

    static Path project, target;
    /**
     * Support names no prefix covered, added by remap; sorted and deduplicated so the report is
     * stable.
     */
    static final Set<String> unmapped = new TreeSet<>();
    /**
     * Service name mapped to the joined contents of every same-named service file met by copyJar;
     * written out only after the AAR loop.
     */
    static final Map<String, StringBuilder> services = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        project = Paths.get(args[0]);
        target = project.resolve("target");
        String frameworkRes = args[1];
        Set<String> mainAars = new LinkedHashSet<>();
        // The list is joined with the platform path separator; an empty file splits into one blank
        // entry, which is skipped. Paths are made absolute so an AAR named in both lists compares
        // equal.
        for (String p : Files.readString(target.resolve("aar-main.txt")).trim().split(File.pathSeparator)) {
            if (!p.isBlank()) mainAars.add(Paths.get(p).toAbsolutePath().toString());
        }
        List<String> allAars = new ArrayList<>(mainAars);
        // An AAR already on the main list stays main, so its classes go to target/classes and its
        // resources are used.
        for (String p : Files.readString(target.resolve("aar-test.txt")).trim().split(File.pathSeparator)) {
            String aar = Paths.get(p).toAbsolutePath().toString();
            if (!p.isBlank() && !allAars.contains(aar)) allAars.add(aar);
        }

        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        StringBuilder appChildren = new StringBuilder(), permissions = new StringBuilder();
        for (String aar : allAars) {
            boolean main = mainAars.contains(aar);
            // Each AAR unpacks into its own directory, e.g. foo-1.0.aar into target/aar/foo-1.0.
            Path out = target.resolve("aar").resolve(Paths.get(aar).getFileName().toString().replace(".aar", ""));
            unzip(Paths.get(aar), out);
            Path into = main ? classes : testClasses;
            Files.createDirectories(into);
            if (Files.exists(out.resolve("classes.jar"))) copyJar(out.resolve("classes.jar"), into);
            if (Files.isDirectory(out.resolve("libs"))) {
                try (DirectoryStream<Path> libs = Files.newDirectoryStream(out.resolve("libs"), "*.jar")) {
                    for (Path lib : libs) copyJar(lib, into);
                }
            }
            // Test-only AARs supply classes but no manifest entries, resources or R classes.
            if (!main) continue;
            String manifest = Files.exists(out.resolve("AndroidManifest.xml")) ? Files.readString(out.resolve("AndroidManifest.xml")) : "";
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            Path rtxt = out.resolve("R.txt");
            // A library gets its own R class only when it has a package name and a non-empty
            // R.txt.
            if (pkg.find() && Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(pkg.group(1));
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                fixIdTags(res);
                resDirs.add(res.toString());
            }
            // Group 2 is the application body and is null for a self-closing application tag,
            // which adds nothing; DOTALL lets the body span lines.
            Matcher app = Pattern.compile("<application[^>]*?(/>|>(.*?)</application>)", Pattern.DOTALL).matcher(manifest);
            if (app.find() && app.group(2) != null) appChildren.append(app.group(2)).append('\n');
            // Only self-closing uses-permission tags are picked up.
            Matcher perm = Pattern.compile("<uses-permission[^>]*/>").matcher(manifest);
            while (perm.find()) permissions.append(perm.group()).append('\n');
        }
        // Each file holds the registrations of all AARs; a same-named file already under
        // target/classes is overwritten.
        for (Map.Entry<String, StringBuilder> e : services.entrySet()) {
            Path f = classes.resolve("META-INF/services").resolve(e.getKey());
            Files.createDirectories(f.getParent());
            Files.writeString(f, e.getValue().toString());
        }
        // A support name present as a class in target/classes came from some AAR and needs no
        // mapping; the report does not stop the build.
        unmapped.removeIf(name -> Files.exists(classes.resolve(name + ".class")));
        if (!unmapped.isEmpty()) System.out.println("PrepareAndroid: support classes left unmapped: " + unmapped);

        // Fills the ${applicationId} placeholders and is the package BuildConfig goes into.
        String appPackage = "main.vamsystem.in.vamsystem";
        String manifest = Files.readString(project.resolve("src/main/AndroidManifest.xml"));
        String children = appChildren.toString()
                .replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "")
                .replace("${applicationId}", appPackage);
        // quoteReplacement keeps any $ or backslash in the fragments literal. Library components
        // go before the app's closing application tag; without one, nothing is added.
        manifest = manifest.replaceFirst("</application>", Matcher.quoteReplacement(children + "</application>"));
        // Permissions go just before the first application tag, inside the manifest element.
        manifest = manifest.replaceFirst("<application", Matcher.quoteReplacement(
                permissions.toString().replace("${applicationId}", appPackage) + "<application"));
        Path merged = target.resolve("AndroidManifest.xml");
        Files.writeString(merged, manifest);

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m writes R.java into package directories under -J and --auto-add-overlay lets library
        // directories add new resources. aapt gives the first -S directory holding a resource
        // precedence, so the app's own res overrides libraries.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", frameworkRes, "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", project.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        // Packages are joined with colons, e.g. a:b for two libraries.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before BuildConfig is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The app's BuildConfig, as the Android build writes it, with the manifest's version.
        Matcher version = Pattern.compile("versionCode=\"(\\d+)\"\\s+android:versionName=\"([^\"]*)\"").matcher(manifest);
        // versionCode must be followed, after whitespace, directly by android:versionName. For
        // example, versionCode="12" android:versionName="1.4" yields VERSION_CODE 12 and
        // VERSION_NAME "1.4".
        if (!version.find()) throw new IllegalStateException("no version in the manifest");
        // Files.writeString creates no directories, so this relies on the package directory that
        // aapt -m made for the manifest's package.
        Files.writeString(rDir.resolve(appPackage.replace('.', '/') + "/BuildConfig.java"), "package " + appPackage + ";\n\n"
                + "public final class BuildConfig {\n"
                + "    public static final boolean DEBUG = false;\n"
                + "    public static final String APPLICATION_ID = \"" + appPackage + "\";\n"
                + "    public static final String BUILD_TYPE = \"release\";\n"
                + "    public static final int VERSION_CODE = " + version.group(1) + ";\n"
                + "    public static final String VERSION_NAME = \"" + version.group(2) + "\";\n"
                + "}\n");
    }

    /**
     * Parent directories are created for every file because an archive need not list directory
     * entries first; existing files are replaced so a rebuild unpacks over an earlier run.
     */
    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path f = out.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Each entry is read whole so a class can be rewritten first; a later jar's file at the same
     * path overwrites an earlier one.
     */
    static void copyJar(Path jar, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                byte[] data = in.readAllBytes();
                if (e.getName().startsWith("META-INF/services/")) {
                    // 18 is the length of META-INF/services/, leaving the bare service name; the
                    // newline keeps one file's last line from joining the next file's first.
                    services.computeIfAbsent(e.getName().substring(18), k -> new StringBuilder())
                            .append(new String(data, StandardCharsets.UTF_8)).append('\n');
                    continue;
                }
                // Jar manifests and signature files stay out of the classes tree.
                if (e.getName().startsWith("META-INF/")) continue;
                if (e.getName().endsWith(".class")) data = remap(data);
                Path f = into.resolve(e.getName());
                Files.createDirectories(f.getParent());
                Files.write(f, data);
            }
        }
    }

    static byte[] remap(byte[] data) {
        // ISO-8859-1 maps each byte to one char, so any class decodes and an ASCII name is found;
        // classes never mentioning the support package return as the same array.
        if (!new String(data, StandardCharsets.ISO_8859_1).contains("android/support/")) return data;
        ClassReader reader = new ClassReader(data);
        // Renaming changes no instruction sizes, so existing max values and frames stay valid and
        // nothing is recomputed.
        ClassWriter writer = new ClassWriter(0);
        reader.accept(new ClassRemapper(writer, new Remapper() {
            @Override
            public String map(String name) {
                // For a support name the first matching prefix is swapped; a name no prefix covers
                // is recorded and left as it is.
                if (!name.startsWith("android/support/")) return name;
                for (Map.Entry<String, String> e : SUPPORT_TO_ANDROIDX.entrySet()) {
                    if (name.startsWith(e.getKey())) return e.getValue() + name.substring(e.getKey().length());
                }
                unmapped.add(name);
                return name;
            }
        }), 0);
        return writer.toByteArray();
    }

    /** Debian's aapt wants {@code <item type="id" name=".."/>} where newer tools write {@code <id name=".."/>}. */
    static void fixIdTags(Path res) throws IOException {
        // Only top-level values* directories, such as values or values-v21, are scanned.
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path dir : dirs) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.xml")) {
                    for (Path f : files) {
                        String s = Files.readString(f);
                        String fixed = s.replaceAll("<id name=", "<item type=\"id\" name=");
                        // A file is rewritten only when the replacement changed it.
                        if (!fixed.equals(s)) Files.writeString(f, fixed);
                    }
                }
            }
        }
    }
}
