/*
 * Tests SpellChecker on a small compiled dictionary, fr, with the prefix un, read from a .dar
 * archive that TestDicts builds anew for each test. Running text goes through setInput and
 * repeated checkNext calls until ERR_NONE, with getPosition and getWord describing each hit.
 * Single words go through checkWord and getSuggestions. Options, learned words, editable
 * dictionaries and language choice are changed on the shared checker, then read back through the
 * same public calls.
 */
package obnotor.engine;

import static obnotor.engine.SpellChecker.*;
import static obnotor.engine.TestDicts.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import obnotor.util.Logger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpellCheckerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  SpellChecker checker;

  @Before
  public void setUp() throws Exception {
    // This checker's personal dictionary path is %L%.tdi in the temporary folder, so saved
    // dictionaries land there.
    checker = frenchChecker(tmp.getRoot());
  }

  /** Runs checkNext over the text and lists each error as code:position:word. */
  List<String> errors(String text) throws SpellException {
    List<String> errors = new ArrayList<String>();
    checker.setInput(text);
    // The loop stops at the first ERR_NONE, so checkNext must return ERR_NONE at the end of the
    // input.
    for (int e; (e = checker.checkNext()) != ERR_NONE; )
      errors.add(e + ":" + checker.getPosition() + ":" + checker.getWord());
    return errors;
  }

  List<String> suggest(String word) throws SpellException {
    return Arrays.asList(checker.getSuggestions(word).toArray());
  }

  @Test
  public void textCheck() throws Exception {
    // Positions are character offsets: teh starts at 12, after "The cat sat ", and the second cat
    // starts at 29. The lowercase the after a full stop and the lowercase paris share one code,
    // and the repeated cat gets another.
    assertEquals(Arrays.asList("2:12:teh", "3:21:the", "4:29:cat", "3:40:paris"),
      errors("The cat sat teh mat. the cat cat sat on paris."));
    // With punctuation checks off, spaced commas and repeated marks give no errors.
    assertEquals(Arrays.asList(), errors("The cat , sat!! On the mat..."));
    checker.setIgnoreDuplicates(true);
    assertEquals(Arrays.asList(), errors("the cat cat"));
  }

  @Test
  public void punctuationOption() throws Exception {
    checker.setCheckPunctuation(true);
    // With punctuation on, the space before the comma is part of the hit, so " ," starts at 7; !!
    // is reported at 13.
    assertEquals(Arrays.asList("5:7: ,", "5:13:!!"), errors("The cat , sat!! On the mat..."));
    checker.setInput("cat , sat");
    checker.checkNext();
    // Called without an argument, getSuggestions answers for the current hit; the spaced comma
    // gets just the comma.
    assertEquals(Arrays.asList(","), Arrays.asList(checker.getSuggestions().toArray()));
  }

  @Test
  public void suggestions() throws Exception {
    // Suggestions keep the case pattern of the input: Hapy gives Happy, and HAPY gives HAPPY.
    assertEquals("happy", suggest("hapy").get(0));
    assertEquals("the", suggest("teh").get(0));
    assertEquals("Happy", suggest("Hapy").get(0));
    assertEquals("HAPPY", suggest("HAPY").get(0));
    // Run-together words can be split in two, and a typo in either hyphen part is corrected.
    assertTrue(suggest("thecat").contains("the cat"));
    assertTrue(suggest("matcat").contains("mat cat"));
    assertTrue(suggest("well-knwn").contains("well-known"));
    assertTrue(suggest("wel-known").contains("well-known"));
    // A 300-letter word, made by turning every char of a 300-char array into a, gets no
    // suggestions.
    assertEquals(Arrays.asList(), suggest(new String(new char[300]).replace('\0', 'a')));
    // Force 0 turns suggestions off; FORCE_MAX gives more than one for hapy.
    checker.setSuggestionForce(0);
    assertEquals(Arrays.asList(), suggest("hapy"));
    checker.setSuggestionForce(FORCE_MAX);
    assertTrue(suggest("hapy").size() > 1);

    File dir = tmp.newFolder();
    // In this dictionary well-known exists only as a hyphenated entry. The whole list for
    // well-knwn-self is expected to be that one suggestion, with -self kept.
    checker = new SpellChecker(archive(dir, "fr/default",
      compile(dir, "fr", "well well-known self ex- wife\n")).getPath());
    checker.setSelectedLanguage("fr");
    assertEquals(Arrays.asList("well-known-self"), suggest("well-knwn-self"));
    assertTrue(suggest("ex-wfie").contains("ex-wife"));
  }

  @Test
  public void singleWords() throws Exception {
    // Each word is accepted through a default option: a single letter, a compound, prefixed words
    // (unon is un plus on), digits, a URL, a file extension and a mixed-case entry.
    String[] accepted = { "x", "cat-mat", "unhappy", "unon", "abc1", "www.x.com", "notes.txt", "McDonald" };
    for (String word : accepted)
      assertEquals(word, ERR_NONE, checker.checkWord(word));
    checker.setAllowCompound(false);
    checker.setAllowPrefixes(false);
    checker.setIgnoreDigits(false);
    checker.setIgnoreURL(false);
    checker.setAllowFileExtensions(false);
    // The loop covers indexes 1 to 6, cat-mat through notes.txt; x and McDonald are left out.
    for (int i = 1; i < accepted.length - 1; i++)
      assertEquals(accepted[i], ERR_UNKNOWN_WORD, checker.checkWord(accepted[i]));
    checker.setAllowFileExtensions(true);
    // With extensions allowed again, a registered .xyz extension is accepted too.
    checker.addFileExtension(".xyz");
    assertEquals(ERR_NONE, checker.checkWord("notes.xyz"));
    // A mixed-case entry doesn't match its lowercase form, and unlisted mixed case stays unknown
    // until setIgnoreMixedCase.
    assertEquals(ERR_UNKNOWN_WORD, checker.checkWord("mcdonald"));
    assertEquals(ERR_UNKNOWN_WORD, checker.checkWord("iPhOne"));
    checker.setIgnoreMixedCase(true);
    assertEquals(ERR_NONE, checker.checkWord("iPhOne"));
  }

  @Test
  public void capitals() throws Exception {
    // NASA and Paris are listed in those capitals. house is listed in lowercase, so it also takes
    // a capital first letter or all capitals.
    for (String word : new String[] { "NASA", "Paris", "PARIS", "House", "HOUSE" })
      assertEquals(word, ERR_NONE, checker.checkWord(word));
    // Lowering the capitals of an entry listed with them is a capitals error, not an unknown word.
    // hOuse, with an inner capital, is unknown.
    for (String word : new String[] { "Nasa", "nasa", "paris" })
      assertEquals(word, ERR_WRONG_CAP, checker.checkWord(word));
    assertEquals(ERR_UNKNOWN_WORD, checker.checkWord("hOuse"));
    checker.setIgnoreCase(true);
    assertEquals(ERR_NONE, checker.checkWord("paris"));
  }

  @Test
  public void compoundMinimumFromRules() throws Exception {
    File dir = tmp.newFolder();
    File rules = write(dir, "rules", "%compoundmin 3\n");
    // With %compoundmin 3 in the rules, the three-letter cat still joins house either way round. A
    // misspelled part makes the whole compound unknown.
    File cdi = compile(dir, "fr", "cat house\n", "-rules", rules.getPath());
    checker = new SpellChecker(archive(dir, "fr/default", cdi).getPath());
    checker.setSelectedLanguage("fr");
    assertEquals(ERR_NONE, checker.checkWord("cathouse"));
    assertEquals(ERR_UNKNOWN_WORD, checker.checkWord("cathous"));
    assertEquals(ERR_NONE, checker.checkWord("housecat"));
    checker.setAllowCompound(false);
    assertEquals(ERR_UNKNOWN_WORD, checker.checkWord("cathouse"));
  }

  @Test
  public void learning() throws Exception {
    // Words learned into the temporary dictionary last for this checker only; the personal one is
    // written by savePersonalDictionaries.
    checker.learnWord("blip", TEMPORARY_DICT);
    checker.learnWord("zorglub", PERSONAL_DICT);
    checker.learnAutoReplacement("teh", "the", TEMPORARY_DICT);
    checker.learnSuggestion("hapy", "hippy", TEMPORARY_DICT);
    checker.learnBannedWord("cta", PERSONAL_DICT);
    assertEquals(ERR_NONE, checker.checkWord("blip"));
    // zorglub was learned in lowercase, so the capitalised form passes too.
    assertEquals(ERR_NONE, checker.checkWord("Zorglub"));
    assertEquals(ERR_REPLACE, checker.checkWord("teh"));
    assertEquals("the", checker.getReplacement("teh"));
    // A learned suggestion goes first in the list for its word.
    assertEquals("hippy", suggest("hapy").get(0));
    checker.setAutoReplace(false);
    // With auto replace off, a word that only has a replacement is reported as unknown.
    assertEquals(ERR_UNKNOWN_WORD, checker.checkWord("teh"));
    try {
      // Learning into a dictionary name that isn't listed throws SpellException.
      checker.learnWord("x", "<none>");
      fail();
    } catch (SpellException expected) {
    }

    checker.savePersonalDictionaries();
    // %L% in the path becomes the language, fr. The file holds sorted lines of word, tab and a
    // marker: % for a banned word and nothing for a plain one. No temporary words are written.
    assertEquals("cta\t%\nzorglub\t\n", read(new File(tmp.getRoot(), "fr.tdi")));
    // A second checker on the same manager reads the saved file back: the personal word returns
    // and the temporary one doesn't.
    SpellChecker again = new SpellChecker(checker.getDictionaryManager());
    again.setPersonalDictionaryPath(new File(tmp.getRoot(), "%L%.tdi").getPath());
    again.setSelectedLanguage("fr");
    assertEquals(ERR_NONE, again.checkWord("zorglub"));
    assertEquals(ERR_UNKNOWN_WORD, again.checkWord("blip"));
    again.manageEditableDictionary(PERSONAL_DICT, SELECT);
    EditableWord[] words = again.getEditableWords();
    assertEquals("cta", words[0].word);
    // The banned word reads back with type 3.
    assertEquals(3, words[0].type);
  }

  @Test
  public void editableDictionaries() throws Exception {
    File file = write(tmp.getRoot(), "my.txt", "frobnicate\ngonna\t!going to\n");
    // ADD opens a text file as an extra editable dictionary, listed after the temporary and
    // personal ones. A line with a tab and ! holds a replacement.
    assertTrue(checker.manageEditableDictionary(file.getPath(), ADD));
    assertEquals(Arrays.asList(TEMPORARY_DICT, PERSONAL_DICT, file.getPath()),
      Arrays.asList(checker.listEditableDictionaries()));
    assertEquals(ERR_NONE, checker.checkWord("frobnicate"));
    assertEquals("going to", checker.getReplacement("gonna"));

    // SELECT picks the dictionary that getEditableWords and changeWord work on.
    assertTrue(checker.manageEditableDictionary(file.getPath(), SELECT));
    EditableWord[] words = checker.getEditableWords();
    assertEquals(2, words.length);
    assertEquals("gonna", words[1].word);
    assertEquals(1, words[1].type);
    assertEquals("going to", words[1].value);
    // A new entry with only word set keeps the default type 0 and is saved as a plain word; type
    // -1 deletes the entry passed in.
    EditableWord word = new EditableWord();
    word.word = "wibble";
    checker.changeWord(word);
    words[0].type = -1;
    checker.changeWord(words[0]);
    assertEquals(ERR_UNKNOWN_WORD, checker.checkWord("frobnicate"));
    // SAVE writes the file back sorted, keeping the ! replacement form.
    assertTrue(checker.manageEditableDictionary(file.getPath(), SAVE));
    assertEquals("gonna\t!going to\nwibble\t\n", read(file));

    // After REMOVE the file's words are gone and it can't be selected. SAVE on the temporary
    // dictionary and ADD of a missing file also return false.
    assertTrue(checker.manageEditableDictionary(file.getPath(), REMOVE));
    assertEquals(ERR_UNKNOWN_WORD, checker.checkWord("wibble"));
    assertFalse(checker.manageEditableDictionary(file.getPath(), SELECT));
    assertFalse(checker.manageEditableDictionary(TEMPORARY_DICT, SAVE));
    assertFalse(checker.manageEditableDictionary(new File(tmp.getRoot(), "none").getPath(), ADD));
    try {
      // After the selected dictionary was removed and the next SELECT failed, getEditableWords
      // throws.
      checker.getEditableWords();
      fail();
    } catch (SpellException expected) {
    }
  }

  @Test
  public void options() throws Exception {
    checker.setIgnoreCase(true);
    checker.setIgnoreDigits(false);
    checker.setCheckPunctuation(true);
    checker.setSuggestionForce(FORCE_MAX);
    checker.setSuggestionLimit(4);
    Properties prefs = new Properties();
    // saveOptions writes keys prefixed obnotor., the language among them.
    checker.saveOptions(prefs);
    assertEquals("true", prefs.getProperty("obnotor.IgnoreCase"));
    assertEquals("fr", prefs.getProperty("obnotor.Language"));

    SpellChecker loaded = new SpellChecker(checker.getDictionaryManager());
    loaded.loadOptions(prefs);
    // Options reach a new checker through loadOptions or through the copy constructor, and both
    // must agree.
    SpellChecker copy = new SpellChecker(checker);
    for (SpellChecker other : new SpellChecker[] { loaded, copy }) {
      assertTrue(other.getIgnoreCase());
      assertFalse(other.getIgnoreDigits());
      assertTrue(other.getCheckPunctuation());
      assertEquals(FORCE_MAX, other.getSuggestionForce());
      assertEquals(4, other.getSuggestionLimit());
      assertEquals("fr", other.getSelectedLanguage());
    }
    // The language read from the properties is also kept as getPrefsLang_.
    assertEquals("fr", loaded.getPrefsLang_());
    try {
      // A force above FORCE_MAX is refused with IllegalArgumentException.
      checker.setSuggestionForce(FORCE_MAX + 1);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void languages() throws Exception {
    final List<String> log = new ArrayList<String>();
    checker.setLogger(new Logger() {
      public void log(String text) {
        log.add(text);
      }
    });
    assertEquals("French", checker.getSelectedLanguageInfo().english);
    checker.selectDictionary("en");
    assertEquals("en", checker.getSelectedLanguage());
    assertEquals(ERR_NONE, checker.checkWord("house"));
    assertEquals("", checker.getCopyright());
    checker.setSelectedLanguage("en-US");
    assertTrue(checker.getCopyright().length() > 0);
    // After unloadDictionaries, selecting fr again loads it anew, and it still works.
    checker.getDictionaryManager().unloadDictionaries();
    checker.setSelectedLanguage("fr");
    assertEquals(ERR_NONE, checker.checkWord("McDonald"));
    checker.clearLanguageDictionaries();
    assertNull(checker.getCopyright());
    // setDictionaryPath logs through the logger and changes the manager's access path.
    checker.setDictionaryPath(tmp.getRoot().getPath());
    assertTrue(log.get(0).startsWith("setAccessPath"));
    assertEquals(tmp.getRoot().getPath(), checker.getDictionaryManager().getAccessPath());
    try {
      // A new checker with no language selected can't check a word and throws SpellException.
      new SpellChecker(checker.getDictionaryManager()).checkWord("cat");
      fail();
    } catch (SpellException expected) {
    }
  }
}
