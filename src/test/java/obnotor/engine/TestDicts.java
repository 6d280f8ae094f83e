package obnotor.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the files the tests need and compiles dictionaries with the project's own compiler.
 */
public class TestDicts {

  public static final String WORDS = "the then cat cats sat on mat house houses phone fine"
    + " happy known well Paris NASA McDonald # dog\n";

  public static File write(File dir, String name, String text) throws IOException {
    File file = new File(dir, name);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  public static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  /** Compiles the words through CompiledTLexBuilder.main into dir/name.cdi; args come first. */
  public static File compile(File dir, String name, String words, String... args)
    throws IOException {
    List<String> all = new ArrayList<String>(Arrays.asList(args));
    File out = new File(dir, name + ".cdi");
    all.addAll(Arrays.asList("-o", out.getPath(), write(dir, name + ".txt", words).getPath()));
    CompiledTLexBuilder.main(all.toArray(new String[0]));
    return out;
  }

  /** Makes dir/dicts holding test.dar with the entries, given as name, file pairs. */
  public static File archive(File dir, Object... entries) throws IOException {
    File dicts = new File(dir, "dicts");
    dicts.mkdir();
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dicts, "test.dar")));
    for (int i = 0; i < entries.length; i += 2) {
      zip.putNextEntry(new ZipEntry((String) entries[i]));
      zip.write(Files.readAllBytes(((File) entries[i + 1]).toPath()));
    }
    zip.close();
    return dicts;
  }

  /** A checker of the language fr, from WORDS with the prefix un, found in a .dar archive. */
  public static SpellChecker frenchChecker(File dir) throws Exception {
    File cdi = compile(dir, "fr", WORDS, "-prefixes", write(dir, "pre.txt", "un\n").getPath());
    SpellChecker checker = new SpellChecker(archive(dir, "fr/default", cdi).getPath());
    checker.setPersonalDictionaryPath(new File(dir, "%L%.tdi").getPath());
    checker.setSelectedLanguage("fr");
    return checker;
  }
}
