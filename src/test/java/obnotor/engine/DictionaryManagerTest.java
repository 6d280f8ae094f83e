/*
 * Tests where languages come from: the English dictionaries on the class path, .dar archives whose
 * multilink list joins several members, and dictionaries defined by URL on a DictionaryManager. A
 * fault in a dictionary can surface only when a language is selected or loaded, not when the
 * checker is built, as the missing-member case shows.
 */
package obnotor.engine;

import static obnotor.engine.TestDicts.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictionaryManagerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static List<String> names(DictionaryManagerItem[] items) {
    List<String> names = new ArrayList<String>();
    for (DictionaryManagerItem item : items)
      names.add(item.name);
    return names;
  }

  @Test
  public void englishComesFromTheClassPath() throws Exception {
    // With a null path the checker still lists en and en-US, found on the class path.
    SpellChecker checker = new SpellChecker((String) null);
    List<String> names = names(checker.listLanguages());
    assertTrue(names.contains("en") && names.contains("en-US"));
    for (String lang : new String[] { "en", "en-US" }) {
      checker.setSelectedLanguage(lang);
      assertEquals(SpellChecker.ERR_NONE, checker.checkWord("house"));
      assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker.checkWord("hous"));
      // house must be among the first three suggestions for hous.
      assertTrue(checker.getSuggestions("hous").contain("house", 3));
    }
    assertTrue(checker.getCopyright().contains("Kevin Atkinson"));
  }

  @Test
  public void multilinkInArchiveWithOptionalAndTextMembers() throws Exception {
    File dir = tmp.getRoot();
    // The rules file makes ï a word character of main, which naïve in the text member needs.
    File main = compile(dir, "main", "cat sat\n", "-cs", "UTF-8", "-rules",
      write(dir, "rules", "%chars \u00ef\n").getPath());
    File list = write(dir, "multi", "@multilink:\n##Copyright: Test words\n?absent.cdi\nmain.cdi\nextra.txt\n");
    File extra = new File(dir, "extra.txt");
    // The text member is written in ISO-8859-1, one byte per character, and naïve is still
    // expected to match.
    Files.write(extra.toPath(), "zorglub\nna\u00efve\n".getBytes("ISO-8859-1"));
    SpellChecker checker = new SpellChecker(archive(dir, "fr/default", list, "fr/main.cdi", main,
      "fr/extra.txt", extra).getPath());
    DictionaryManagerItem[] items = checker.listLanguages();
    assertTrue(names(items).contains("fr") && names(items).contains("en"));
    // The language list comes back sorted by local name.
    for (int i = 1; i < items.length; i++)
      assertTrue(items[i - 1].local.compareTo(items[i].local) <= 0);
    checker.setSelectedLanguage("fr");
    assertEquals(SpellChecker.ERR_NONE, checker.checkWord("cat"));
    assertEquals(SpellChecker.ERR_NONE, checker.checkWord("zorglub"));
    assertEquals(SpellChecker.ERR_NONE, checker.checkWord("na\u00efve"));
    assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker.checkWord("dog"));
    assertEquals("Test words", checker.getCopyright());
  }

  @Test
  public void missingMandatoryMemberFailsTheLoad() throws Exception {
    File dir = tmp.getRoot();
    // Without ?, a member is required: building the checker succeeds, but selecting fr throws
    // IOException.
    File list = write(dir, "multi", "@multilink:\nabsent.cdi\n");
    SpellChecker checker = new SpellChecker(archive(dir, "fr/default", list).getPath());
    try {
      checker.setSelectedLanguage("fr");
      fail();
    } catch (IOException expected) {
    }
  }

  @Test
  public void definedDictionaries() throws Exception {
    File dir = tmp.getRoot();
    DictionaryManager manager = new DictionaryManager(dir.getPath());
    // defineDictionary binds a language name to a dictionary URL, and languages can be added after
    // the checker exists.
    manager.defineDictionary("de", compile(dir, "de", "katze\n").toURI().toURL());
    SpellChecker checker = new SpellChecker(manager);
    checker.setSelectedLanguage("de");
    assertEquals(SpellChecker.ERR_NONE, checker.checkWord("katze"));
    assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker.checkWord("katz"));
    manager.defineDictionary("nl", compile(dir, "nl", "kat\n").toURI().toURL());
    manager.defineDictionary("eo", compile(dir, "eo", "hundo\n").toURI().toURL());
    // Each row gives a language, a word it accepts and a word it rejects; switching among the
    // three keeps each result apart.
    for (String[] lang : new String[][] { { "nl", "kat", "katze" }, { "de", "katze", "kat" }, { "eo", "hundo", "kat" } }) {
      checker.setSelectedLanguage(lang[0]);
      assertEquals(lang[0], checker.getSelectedLanguage());
      assertEquals(SpellChecker.ERR_NONE, checker.checkWord(lang[1]));
      assertEquals(SpellChecker.ERR_UNKNOWN_WORD, checker.checkWord(lang[2]));
    }
    // A known language code gets a local name, here Nederlands for nl.
    assertEquals("Nederlands", manager.getLanguageInfo("nl").local);
    assertTrue(names(manager.listLanguages()).contains("eo"));
    try {
      // A null URL is refused with IOException.
      manager.defineDictionary("xx/none", null);
      fail();
    } catch (IOException expected) {
    }
    // A text list bound by URL fails to load with SpellException, whether it holds words or is
    // empty.
    for (String text : new String[] { "kat\n", "" }) {
      manager.defineDictionary("nl", write(dir, "nl.txt", text).toURI().toURL());
      try {
        manager.load("nl", null);
        fail();
      } catch (SpellException expected) {
        assertTrue(expected.getMessage().contains("without hints"));
      }
    }
  }
}
