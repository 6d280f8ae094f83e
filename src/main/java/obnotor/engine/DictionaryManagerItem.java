package obnotor.engine;

/**
 * Describes a dictionary or a language known to the DictionaryManager.
 */
public class DictionaryManagerItem {

  public String name;
  public String english;
  public String local;
  public String encoding;
  public Object location;

  public DictionaryManagerItem(String name) {
    this.name = name;
    this.english = name;
    this.local = name;
  }
}
