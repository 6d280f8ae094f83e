/*
 * Tests the dictionary compiler from the outside. Each test writes word and rule files into a
 * temporary folder and runs CompiledTLexBuilder in a child JVM whose working directory is that
 * folder. It then loads the output through a DictionaryManager and checks words, suggestions or
 * the -dump word list. The status field holds the exit code of the last run, so it must be read
 * after the run it belongs to.
 */
package obnotor.engine;

import static obnotor.engine.TestDicts.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompiledTLexBuilderTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  int status;

  /** Runs the compiler as its users do, in a JVM of its own; returns what it printed. */
  String run(String... args) throws Exception {
    // The child uses the test's own Java home and class path, so it runs the compiler classes
    // under test.
    List<String> command = new ArrayList<String>(Arrays.asList(
      new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-cp", System.getProperty("java.class.path"), CompiledTLexBuilder.class.getName()));
    command.addAll(Arrays.asList(args));
    // Merging stderr into stdout puts every message on one stream. Reading that stream to the end
    // before waitFor keeps a full pipe from stalling the child. Each byte becomes one char, so
    // only ASCII output reads back exactly.
    Process process = new ProcessBuilder(command).directory(tmp.getRoot())
      .redirectErrorStream(true).start();
    InputStream in = process.getInputStream();
    StringBuilder out = new StringBuilder();
    for (int c; (c = in.read()) >= 0; )
      out.append((char) c);
    status = process.waitFor();
    return out.toString();
  }

  String file(String name, String text) throws IOException {
    return write(tmp.getRoot(), name, text).getPath();
  }

  String dump(String... inputs) throws Exception {
    // The dump path is relative, so the file lands in the child's working folder, where read looks
    // for it.
    List<String> args = new ArrayList<String>(Arrays.asList("-dump", "out.dump"));
    args.addAll(Arrays.asList(inputs));
    run(args.toArray(new String[0]));
    assertEquals(0, status);
    return read(new File(tmp.getRoot(), "out.dump"));
  }

  SpellChecker checker(String cdi) throws Exception {
    // Each call gets a fresh access folder; the compiled file is bound to language de by its URL.
    DictionaryManager manager = new DictionaryManager(tmp.newFolder().getPath());
    manager.defineDictionary("de", new File(tmp.getRoot(), cdi).toURI().toURL());
    SpellChecker checker = new SpellChecker(manager);
    checker.setSelectedLanguage("de");
    return checker;
  }

  String first(SpellChecker checker, String word) throws SpellException {
    return checker.getSuggestions(word).getSuggestion(0);
  }

  @Test
  public void compilesWordLists() throws Exception {
    // Words after # on a line are ignored, so dog must stay unknown. café is rejected because no
    // rules file makes é a word character, and the printed rejection starts with caf.
    file("a.txt", "cat sat # dog\nPARIS caf\u00e9\n");
    file("b.txt", "mat\n");
    String out = run("-cs", "UTF-8", "-o", "out.cdi", "a.txt", "b.txt");
    assertEquals(0, status);
    assertTrue(out.contains("word rejected: caf"));
    SpellChecker checker = checker("out.cdi");
    for (String word : new String[] { "cat", "sat", "mat", "PARIS" })
      assertEquals(word, 0, checker.checkWord(word));
    assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker.checkWord("dog"));
    // PARIS was listed only in capitals, so Paris counts as a capitals error.
    assertEquals(SpellChecker.ERR_WRONG_CAP, checker.checkWord("Paris"));
  }

  @Test
  public void rulesFile() throws Exception {
    file("words.txt", "phone fine caf\u00e9 can\u2019t fat sat\n");
    String rules = file("rules.txt", "# rules\n%chars \u00e9\n%recode \u2019 27\n%noninitial \u00e8\n"
      + "%nonfinal \u00ea\n%pattern any\n%kbline asd\n%mistake ph f\n");
    // Without rules, fone and dat get fine and fat first; the rules below change both.
    run("-o", "plain.cdi", "words.txt");
    assertEquals("fine", first(checker("plain.cdi"), "fone"));
    assertEquals("fat", first(checker("plain.cdi"), "dat"));

    // %mistake ph f makes phone the first suggestion for fone, and %kbline asd lets d stand for s,
    // so dat gives sat. %recode makes the dump show can't with a plain apostrophe.
    String out = run("-cs", "UTF-8", "-rules", rules, "-o", "out.cdi", "-dump", "out.dump", "words.txt");
    assertFalse(out, out.contains("rejected"));
    assertTrue(read(new File(tmp.getRoot(), "out.dump")).contains("can't\n"));
    SpellChecker checker = checker("out.cdi");
    assertEquals(0, checker.checkWord("caf\u00e9"));
    assertEquals("phone", first(checker, "fone"));
    assertEquals("sat", first(checker, "dat"));
    CharChecker chars = checker.getCharChecker();
    // %noninitial gives a character that may end a word but not start one; %nonfinal gives the
    // reverse.
    assertTrue(chars.isWordChar('\u00e8') && !chars.isWordStart('\u00e8') && chars.isWordEnd('\u00e8'));
    assertTrue(chars.isWordStart('\u00ea') && !chars.isWordEnd('\u00ea'));

    // A %chars line with no argument ends the compiler with status 1.
    out = run("-rules", file("bad.txt", "%chars\n"), "words.txt");
    assertEquals(1, status);
    assertTrue(out, out.contains("[1] expecting one string"));

    // Adding the same item twice leaves one item in the rule.
    TLexRules.MRule rule = new TLexRules.MRule(new byte[] { 1 }, null);
    rule.addItem(new byte[] { 2 }, 0);
    rule.addItem(new byte[] { 2 }, 0);
    assertEquals(1, rule.itemCount());
    TLexRules base = new TLexRules();
    base.defineWordChar('a');
    // After another set shares base and defines z, base must still round-trip a through encode and
    // decode.
    TLexRules shared = new TLexRules();
    shared.shareRules(base);
    shared.defineWordChar('z');
    assertEquals('a', base.decode(base.encode('a')));
  }

  @Test
  public void frequentWordsAndPrefixes() throws Exception {
    file("words.txt", "can car cat happy\n");
    run("-o", "plain.cdi", "words.txt");
    // A frequency list holding car makes car, not can, the first suggestion for cax. The prefix
    // list lets un join happy.
    run("-freq", file("freq.txt", "car\n"), "-prefixes", file("pre.txt", "un\n"), "-o", "out.cdi", "words.txt");
    SpellChecker plain = checker("plain.cdi");
    SpellChecker checker = checker("out.cdi");
    assertEquals("can", first(plain, "cax"));
    assertEquals("car", first(checker, "cax"));
    assertEquals(SpellChecker.ERR_UNKNOWN_WORD, plain.checkWord("unhappy"));
    assertEquals(0, checker.checkWord("unhappy"));
  }

  @Test
  public void mergesAndSubtracts() throws Exception {
    file("words.txt", "phone fone book McDonald\n");
    // -sub removes the listed words from the output, here fone.
    run("-o", "a.cdi", "words.txt", "-sub", file("sub.txt", "fone\n"));
    // Inputs may mix compiled dictionaries and text lists. The dump is the sorted union, capitals
    // first, so McDonald comes before book.
    assertEquals("McDonald\nbook\nfine\nphone\n", dump("a.cdi", file("more.txt", "fine\n")));
    // Subtracting a compiled file from a text list leaves only fine, the one word a.cdi lacks.
    assertEquals("fine\n", dump(file("c.txt", "phone fine\n"), "-sub", "a.cdi"));
  }

  @Test
  public void dumpAndUsage() throws Exception {
    assertEquals("book\nphone\n", dump(file("words.txt", "phone book\n")));
    // No arguments print the usage text and exit with status 1, as does an option missing its
    // value.
    assertTrue(run().startsWith("usage: builder"));
    assertEquals(1, status);
    assertTrue(run("-o").contains("option -o requires an argument"));
    assertEquals(1, status);
  }
}
