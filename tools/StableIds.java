/*
 * Reads the R.java named by args[0] line by line, remembers which nested class each int field sits
 * under, and writes one aapt2 stable-id line per field to args[1]; fields before the first class
 * line and under styleable, whose values are attribute indices rather than resource ids, are
 * skipped.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writes aapt2's --stable-ids file from the app's committed R.java, so linked ids keep R's values. */
public class StableIds {
    public static void main(String[] args) throws Exception {
        Pattern type = Pattern.compile("public static final class (\\w+) \\{");
        Pattern field = Pattern.compile("public static int (\\w+) = (\\d+);");
        List<String> out = new ArrayList<>();
        String current = null;
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            Matcher t = type.matcher(line);
            Matcher f = field.matcher(line);
            if (t.find()) {
                current = t.group(1);
            } else if (f.find() && current != null && !current.equals("styleable")) {
                // For example, `public static int app_name = 2131689472;` under class string
                // becomes `com.mivorio.dev540689.app524253:string/app_name = 0x7f0f0000`.
                out.add("com.mivorio.dev540689.app524253:" + current + "/" + f.group(1)
                        + " = 0x" + Long.toHexString(Long.parseLong(f.group(2))));
            }
        }
        Files.write(Path.of(args[1]), out);
    }
}
