package obnotor.engine;

/**
 * An entry of an editable dictionary; type -1 marks a deletion in changeWord.
 */
public class EditableWord {

  public String word;
  public int type;
  public String value;
}
