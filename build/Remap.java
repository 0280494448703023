// Build tool: rewrites the classes in a folder so that their androidx references name the
// support library's packages, which this app uses (zoomage 1.3.1 is built against androidx).
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Remap {
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                return name.replace("androidx/appcompat/widget/", "android/support/v7/widget/")
                        .replace("androidx/core/view/", "android/support/v4/view/")
                        .replace("androidx/annotation/", "android/support/annotation/");
            }
        };
        List<Path> classes = Files.walk(Paths.get(args[0]))
                .filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        for (Path p : classes) {
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(Files.readAllBytes(p)).accept(new ClassRemapper(writer, remapper), 0);
            Files.write(p, writer.toByteArray());
        }
    }
}
