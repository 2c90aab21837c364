/*
 * Unpacks Android library archives so that a plain Maven build can compile against them. main
 * walks four scope folders under the target directory in a fixed order and passes every .aar or
 * .apklib it finds to unpack. unpack routes each archive entry by its path to the class output,
 * the shared resource folder or the source folder. Jars inside an archive are expanded by unzip
 * straight from the open archive stream, with no temporary file. All archives write into the same
 * folders, none of which is cleared here, so a later file with the same path replaces an earlier
 * one.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by exec-maven-plugin as "java build/AarUnpack.java target": Maven puts no AAR
 * on a class path, so the classes of the AARs that copy-dependencies left in target/aar/<scope>
 * are unpacked into target/classes (compile, provided) or target/test-classes (test, runtime),
 * and each AAR's res/ is merged into target/aar/res for aapt, values files renamed per library.
 * An APKLIB (a library shipped as sources) gives its res/ the same way and its src/ to
 * target/apklib/src, which the build compiles (less the sources the SDK can no longer compile).
 */
public class AarUnpack {
    public static void main(String[] args) throws IOException {
        Path target = Paths.get(args[0]);
        Path res = target.resolve("aar/res");
        Files.createDirectories(res);
        // Pairs are taken in this order, so when two scopes carry the same class file, the copy
        // from the later scope is the one left on disk.
        String[][] scopes = {{"compile", "classes"}, {"provided", "classes"}, {"test", "test-classes"}, {"runtime", "test-classes"}};
        for (String[] scope : scopes) {
            Path dir = target.resolve("aar").resolve(scope[0]);
            // A scope with no dependencies has no folder, and is skipped.
            if (!Files.isDirectory(dir)) {
                continue;
            }
            // The glob takes both extensions, and the stream yields the files in no set order.
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.{aar,apklib}")) {
                for (Path aar : aars) {
                    unpack(aar, target.resolve(scope[1]), res, target.resolve("apklib/src"));
                }
            }
        }
    }

    private static void unpack(Path aar, Path classes, Path res, Path sources) throws IOException {
        // The library name is the file name less its extension, e.g. "lib-1.0.aar" gives
        // "lib-1.0", and it is used only to rename values files.
        String library = aar.getFileName().toString().replaceFirst("\\.(aar|apklib)$", "");
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // The nested jar is read from the archive stream itself, so unzip must not close
                // its stream; closing it would close the archive and end this loop.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unzip(zip, classes);
                } else if (name.startsWith("src/") && name.endsWith(".java")) {
                    // The whole source is read first because its text decides whether it is
                    // written at all.
                    byte[] source = zip.readAllBytes();
                    String text = new String(source, StandardCharsets.UTF_8);
                    // the pull-to-refresh library's web views need android.util.FloatMath, gone from the SDK
                    if (text.contains("FloatMath") || text.contains("PullToRefreshWebView")) {
                        continue;
                    }
                    // Cutting "src/" keeps the package path, so src/a/b/C.java becomes
                    // apklib/src/a/b/C.java.
                    Path out = sources.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    Files.write(out, source);
                } else if (name.startsWith("res/")) {
                    String relative = name.substring(4);
                    if (relative.startsWith("values") && relative.endsWith(".xml")) {
                        // Prefixing the last path part keeps two libraries' values files apart:
                        // res/values/values.xml from lib-1.0 becomes values/lib-1.0-values.xml.
                        // Qualified folders such as values-v21 match as well. Other resources keep
                        // their names, and the last archive copied wins.
                        relative = relative.replaceFirst("/([^/]*)$", "/" + library + "-$1");
                    }
                    Path out = res.resolve(relative);
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void unzip(InputStream jar, Path into) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // Directory entries need no file, and skipping META-INF keeps the jars' manifests and
            // signature files out of the class folder.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            Path out = into.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
