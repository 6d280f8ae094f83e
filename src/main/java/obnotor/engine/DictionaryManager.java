/*
 * Keeps a table from dictionary names to locations and language details. Locations come from
 * class-path resources and from zip archives found in a dictionary directory. Loading reads a
 * dictionary's bytes in full and chooses its form from the first two bytes: compiled, multilink or
 * plain text. A multilink dictionary lists member dictionaries, which are loaded recursively into
 * a composite, and a text dictionary becomes an editable one. Bytes of compiled dictionaries are
 * cached per URL with a reference count and a soft reference. releaseCompiledDictionary drops the
 * strong hold, and getDataFromCache or reloadCompiledDictionary restores it.
 */
package obnotor.engine;

import obnotor.util.CoreReader;
import obnotor.util.Logger;
import obnotor.util.QuickSort;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Caches and controls access to dictionaries.  Decouples dictionary 
 * loading and verification from checker classes.  
 */
public class DictionaryManager
{
  /**
   * Set only when setAccessPath is given a directory that lists successfully; clear resets it to
   * null.
   */
  protected String dictPath;
  /**
   * Full names such as "en/default" mapped to their DictionaryManagerItem.
   */
  protected Hashtable dictBindings = new Hashtable();
  /**
   * Archive entry names mapped to jar URLs; entries from earlier scans stay, and a later scan
   * overwrites entries with the same name.
   */
  protected Hashtable autoLocated = new Hashtable();
  /**
   * Language codes mapped to items carrying English name, local name and encoding;
   * defineDictionary copies these onto new bindings.
   */
  protected Hashtable langInfo = new Hashtable();
  /**
   * Compiled-dictionary URLs mapped to their cached Entry; only compiled dictionaries are put
   * here.
   */
  protected Hashtable cdiCache = new Hashtable();
  
  Logger logger;


  /**
   * refs counts current holders; data is the strong hold, cleared when refs drops to zero; softref
   * lets the bytes be reused until the collector reclaims them.
   */
  private static class Entry
  {
    int refs;
    byte[] data;
    SoftReference softref;
  }
  
  
  /**
   * Appended to names without a slash, so "en" becomes "en/default".
   */
  final static String DEFAULT_DICT = "/default";
  final static String LANGUAGE_FILE = "language";
  final static String DICT_ARCHIVE_EXT = ".dar";
  final static String COMPILED_DICT_EXT = ".cdi";
  /**
   * load compares only the first two bytes of this marker.
   */
  final static byte[] MULTILINK_MAGIC = {
      '@', 'm', 'u', 'l', 't', 'i', 'l', 'i', 'n', 'k', ':' };
    
  public DictionaryManager() throws IOException
  {
    this( null);
  }

  /**
   * With no directory given, the class path is searched for a "dicts" directory; if none is found,
   * only class-path resources and already scanned archives are used.
   */
  public DictionaryManager( String dictsDir) throws IOException
  {
    if ( dictsDir == null)
    {
      dictsDir = dictsDir();
    }
    if ( dictsDir != null)
    {
      setAccessPath( dictsDir);
    }
    else
    {
      defaultDictionaries();
    }
  }

  /**
   * The item keeps the name as passed, before the default suffix is added. A null location is
   * resolved as the class-path resource "/" + name.
   */
  public void defineDictionary( String name, URL location) throws IOException
  {
    log( "defineDictionary " + name + " as " + location);
    DictionaryManagerItem info = new DictionaryManagerItem ( name);
    if ( name.indexOf( '/') < 0)
    {
      name = name + DEFAULT_DICT;
    }
    if ( location == null) 
    {
      URL dict = getClass().getResource(  "/" + name);
      if ( dict == null)
      {
        throw new IOException( 
            "dictionary name '" + name + "' not locatable as a resource");
      } 
      else
      {
        location = dict;
      }
    }
    info.location = location;
    dictBindings.put( name, info);
    // Language details are looked up by the part of the name before the slash.
    DictionaryManagerItem language = (DictionaryManagerItem)
        langInfo.get( getLanguage( name));
    if ( language != null)
    {
      info.english = language.english;
      info.local = language.local;
      info.encoding = language.encoding;
    }
  }
  
  /**
   * Configures the access path for locating tlex dictionary archives. 
   * The supplied <code>path</code> should be a directory of archives;
   * every file in it is scanned and its dictionary entries are registered,
   * after which the default dictionaries are located.
   * 
   * @param path non-<code>null</code> directory path
   */

  public synchronized void setAccessPath( String path) throws IOException
  {
    log( "setAccessPath " + path);
    if ( path == null)
    {
      throw new IllegalArgumentException(
          "dictPath argument must not be null");
    }
    try
    {
      File asDir = new File( path);
      if ( asDir.isDirectory())
      {
        // Only the compiled-dictionary cache is flushed; existing bindings stay.
        unloadDictionaries();
        File[] files = asDir.listFiles();
        if ( files == null)
        {
          throw new IOException( "cannot list " + path);
        }
        for( int i = 0; i < files.length; i++)
        {
          scanArchive( files[i]);
        }
        dictPath = path;
      }
    }
    catch ( SecurityException e)
    {
      // A security failure is only logged; the default dictionaries are still located below.
      log( "setAccessPath: Security!");
    }
    // Runs even when the path is not a directory, in which case nothing is scanned and dictPath is
    // unchanged.
    defaultDictionaries();
  }
  

  
  /**
   * Each call records language details for every listed code, but binds only the dictionaries it
   * can locate.
   */
  public void defaultDictionaries()
  {
    defLocate( "en", "English", "English", "ISO8859_1");
    defLocate( "en-CA", "English (CA)", "English (CA)", "ISO8859_1");
    defLocate( "en-GB", "English (GB)", "English (GB)", "ISO8859_1");
    defLocate( "en-US", "English (US)", "English (US)", "ISO8859_1");
    defLocate( "fr", "French", "Français", "ISO8859_1");
    defLocate( "fr-BE", "French (BE)", "Français (BE)", "ISO8859_1");
    defLocate( "fr-CA", "French (CA)", "Français (CA)", "ISO8859_1");
    defLocate( "fr-CH", "French (CH)", "Français (CH)", "ISO8859_1");
    defLocate( "de", "German", "Deutsch", "ISO8859_1");
    defLocate( "es", "Spanish", "Español", "ISO8859_1");
    defLocate( "it", "Italian", "Italiano", "ISO8859_1");
    defLocate( "pt", "Portuguese", "Português", "ISO8859_1");
    defLocate( "nl", "Dutch", "Nederlands", "ISO8859_1");
    defLocate( "da", "Danish", "Dansk", "ISO8859_1");
    defLocate( "fi", "Finnish", "Suomi", "ISO8859_1");
    defLocate( "no", "Norwegian", "Norsk", "ISO8859_1");
    defLocate( "sv", "Swedish", "Svensk", "ISO8859_1");
    defLocate( "cs", "Czech", "Cesko", "ISO8859_2");
    defLocate( "pl", "Polish", "Polski", "ISO8859_2");
    defLocate( "ru", "Russian", "Русский", "KOI8_R");
  }

  /**
   * Walks the class path in order; a jar entry is replaced by its parent directory, and that
   * directory's "dicts" subdirectory is probed. For "lib/app.jar" followed by "classes",
   * "lib/dicts" is tried before "classes/dicts". Empty segments are skipped, the first hit wins,
   * and any exception yields null.
   */
  private String dictsDir()
  {
    try
    {
      String classPath = System.getProperty( "java.class.path");
      for ( int start = 0; start < classPath.length(); ) 
      {
        int end = classPath.indexOf( File.pathSeparatorChar, start);
        if ( end < 0)
        {
          end = classPath.length();
        }
        if ( end != start)
        {
          File probe = new File( classPath.substring( start, end));
          if ( !probe.isDirectory())
          {
            probe = probe.getParentFile();
          }
          probe = new File( probe, "dicts");
          if ( probe.isDirectory())
          {
            return probe.getCanonicalPath();
          }
        }
        start = end + 1;
      }
      return null;
    }
    catch ( Exception e)
    {
      return null;
    }
  }

  protected void scanArchive( File archive)
  {
    try
    {
      ZipFile zfile = new ZipFile( archive);
      Enumeration ze = zfile.entries();
      URL naming = new URL( "jar:file:"
          + archive.getCanonicalPath() + "!/");
      while ( ze.hasMoreElements())
      {
        String zi = ((ZipEntry) ze.nextElement()).getName();
        // Language files, directory entries, compiled files and entries starting with "META" are
        // not registered. An entry "en/default" in /d/x.dar maps to jar:file:/d/x.dar!/en/default.
        if ( !zi.endsWith( "/" + LANGUAGE_FILE) && !zi.endsWith( "/")
         && !zi.endsWith( COMPILED_DICT_EXT) && !zi.startsWith( "META"))
        {
          autoLocated.put( zi, new URL( naming, zi));
        }
      }
      zfile.close();
    }
    catch ( IOException e)
    {
      // files that are not readable archives are skipped
    } 
  }
  
  
  /**
   * A class-path resource is preferred over an archive entry of the same name. When neither
   * exists, the language details are kept but no binding is made.
   */
  private void defLocate( String abbrev, String english, String local, String encoding)
  {
    DictionaryManagerItem info = new DictionaryManagerItem ( abbrev);
    info.english = english;
    info.local = local;
    info.encoding = encoding;
    langInfo.put( abbrev, info);
    String fullName = abbrev + DEFAULT_DICT;
    URL dict = getClass().getResource( "/" + fullName);
    if ( dict == null)
    {
      info.location = (URL) autoLocated.get( fullName);
      if ( info.location == null)
      {
        if ( logger != null)
        {
          log( fullName + " not located! ");
        }
        return;
      }
      else
      {
        if ( logger != null)
        {
          log(  fullName + " auto: " + info.location);
        }
      }
    }
    else 
    {
      info.location = dict;
      if ( logger != null)
      {
        log( fullName + " as resource: " + dict);
      }
    }
    dictBindings.put( fullName, info);  
  }

  /**
   * Sets a single access path, as <code>setAccessPath</code> does.
   * Paths containing a path separator are rejected.
   * 
   * @param accessPath dictionary access path
   */
  
  public synchronized void addAccessPaths( String accessPath) throws IOException
  {
    // A path containing a separator beyond its first two characters is refused instead of being
    // split.
    if ( accessPath.indexOf( File.pathSeparatorChar) > 1)
    {
      throw new IllegalArgumentException( "deprecated method");
    }
    setAccessPath( accessPath);
  }
  
  /**
   * Returns the current access path. 
   */
  
  public String getAccessPath()
  {
    return dictPath;
  }
  
  /**
   * Lists information on the available dictionaries, as an 
   * array of <code>DictionaryManagerItem</code> instances sorted
   * by local name.
   */
  
  public synchronized DictionaryManagerItem[] listLanguages() throws IOException
  {
    // The result has one element per binding, sorted by local name through the anonymous
    // comparator.
    DictionaryManagerItem[] items = 
      new DictionaryManagerItem [ dictBindings.size()];
    int i = 0;
    for ( Enumeration e = dictBindings.elements(); e.hasMoreElements();)
    {
      items[i++] = (DictionaryManagerItem)e.nextElement();
    }
    QuickSort.sort( items, new QuickSort.Compare()
        {
          public int compare( Object o1, Object o2)
          {
            DictionaryManagerItem i1 = (DictionaryManagerItem) o1;
            DictionaryManagerItem i2 = (DictionaryManagerItem) o2;
            return i1.local.compareTo( i2.local);
          }
        });
    return items;
  }

  /**
   * Returns dictionary information on a per-language basis.
   */
  
  public DictionaryManagerItem getLanguageInfo( String code)
  {
    return (DictionaryManagerItem) langInfo.get( code);
  }
  
  /**
   * Flushes compiled dictionary caches.
   */
  
  public synchronized void unloadDictionaries()
  {
    // Only the cache is replaced; bindings, language details and archive entries are kept.
    cdiCache = new Hashtable();
  }
  
  /**
   * Unloads all cached dictionary information
   */
  
  public synchronized void clear()
  {
    unloadDictionaries();
    dictBindings = new Hashtable();
    dictPath = null;
  }

  /**
   * Loads a tlex dictionary bound to the given name.   
   * 
   * @param dictionaryName valid dictionary name
   * @param baseDict hint dictionary for loading flat dictionaries
   * @return a tlex dictionary
   */

  public synchronized TLex load( String dictionaryName, TLex baseDict)
    throws IOException, SpellException
  {
    // Short names get the default suffix, as in defineDictionary, so "fr" looks up "fr/default".
    if ( dictionaryName.indexOf( '/') < 0)
    {
      dictionaryName = dictionaryName + DEFAULT_DICT;
    }
    DictionaryManagerItem info = 
      (DictionaryManagerItem) dictBindings.get( dictionaryName);
    if ( info == null)
    {
      throw new SpellException( "undefined dictionary name: "
          + dictionaryName);
    }
    // The bound language's encoding is used for any text dictionary reached from here.
    return load( (URL) info.location, baseDict, info.encoding);
  }
  
  public synchronized TLex load( URL dictUrl, TLex baseDict)
    throws IOException, SpellException
  {
    return load( dictUrl, baseDict, null);
  }

  /**
   * Text dictionaries, also as members of a composite, are read in the given encoding, or in the
   * platform's default one when it is null.
   */
  synchronized TLex load( URL dictUrl, TLex baseDict, String encoding)
    throws IOException, SpellException
  {
    TLex tlex;
    // A cache hit also counts one more reference on the entry.
    byte[] data = getDataFromCache( dictUrl);
    if ( data == null)
    {
      InputStream is = dictUrl.openStream();
      if ( is == null)
      {
        throw new IOException( "empty or unreachable dictionary: " + dictUrl);
      }
      try
      {
        data = readDataBlock( 0, is);
      }
      finally
      {
        is.close();
      }
      // A compiled dictionary is cached with one reference and a strong hold on its bytes.
      if ( data.length > 2 && data[0] == CompiledTLex.MAGIC[0] && data[1] == CompiledTLex.MAGIC[1])
      {
        tlex = new CompiledTLex( dictUrl);
        ((CompiledTLex) tlex).setReader( new CoreReader( data));
        Entry entry = new Entry();
        entry.softref = new SoftReference( data);
        entry.refs++;
        entry.data = data;
        cdiCache.put( dictUrl, entry);
        return tlex;
      }
      else if ( data.length > 1 && data[0] == MULTILINK_MAGIC[0] && data[1] == MULTILINK_MAGIC[1])
      {
        String line;
        CompositeTLex ctlex = new CompositeTLex( dictUrl);
        BufferedReader reader = new BufferedReader( 
            new InputStreamReader( new ByteArrayInputStream( data)));
        if ( dictUrl == null)
        {
          throw new  IllegalArgumentException ( 
              "base URL needed for loading composite dictionaries");
        }
        reader.readLine(); // skip magic line
        while ( (line = reader.readLine()) != null)
        {
          line = line.trim();
          if ( line.length() == 0 || line.charAt( 0) == '#')
          {
            if ( line.startsWith( "##Copyright: "))
            {
              ctlex.setCopyright( line.substring( 13));
            }
            continue;
          }
          boolean mandatory = true;
          if ( line.charAt( 0) == '?')
          {
            mandatory = false;
            line = line.substring( 1);
          }
          TLex m = null;
          if ( mandatory)
          {
            m = load( new URL( dictUrl, line), baseDict, encoding);
          }
          else
          {
            try
            {
              m = load( new URL( dictUrl, line), baseDict, encoding);
            }
            catch( Exception e)
            {
              // optional members may fail to load
            }
          }
          if ( m != null)
          {
            ctlex.addMember( m);
            // When no base dictionary was supplied, the first loaded member becomes the base for
            // text members that follow.
            if ( baseDict == null)
            {
              baseDict = m;
            }
          }
        }
        return ctlex;
      }
      // The base dictionary supplies the rules the editable dictionary is built with.
      if ( baseDict == null) {
        throw new SpellException( 
            "cannot load text dictionary without hints");
      }
      BufferedReader reader = new BufferedReader( encoding == null
          ? new InputStreamReader( new ByteArrayInputStream( data))
          : new InputStreamReader( new ByteArrayInputStream( data), encoding));
      EditableTLex eTlex = new EditableTLex( dictUrl == null ? "?" : dictUrl.toString(), baseDict);
      // Entries read later replace earlier ones for the same word.
      eTlex.load( reader, true);
      return eTlex;
    }
    else
    {
      // Only compiled dictionaries are cached, so cached bytes are read as compiled.
      tlex = new CompiledTLex( dictUrl);
      ((CompiledTLex) tlex).setReader( new CoreReader( data));
    }
    return tlex;     
  }

  protected synchronized void reloadCompiledDictionary( CompiledTLex cdi)
    throws IOException, SpellException
  {
    URL url = (URL) cdi.getLocation();
    byte[] data = getDataFromCache( url);
    if ( data == null)
    {
      // After unloadDictionaries the cache has no entry: the bytes are read and cached again, and
      // the new entry's reference is this dictionary's.
      load( url, null);
      data = ((Entry) cdiCache.get( url)).data;
    }
    // The dictionary gets a fresh reader over the cached bytes.
    cdi.setReader( new CoreReader( data));
  }

  
  /**
   * Returns null only for a URL that has no entry. Otherwise it counts one more reference and
   * takes the bytes from the strong hold, then from the soft reference. If both are gone, it reads
   * the URL again and restores both holds.
   */
  byte[] getDataFromCache( URL myReference) throws IOException 
  {
    Entry entry = (Entry) cdiCache.get( myReference);
    if ( entry == null)
    {
      return null;
    }
    entry.refs++;
    byte[] data = entry.data;
    if ( data == null)
    {
      data = (byte[]) (entry.softref == null ? null : entry.softref.get());
    }  
    if ( data != null) 
    {
      return data;
    }
    else
    {
      InputStream is = myReference.openStream();
      try
      {
        data = readDataBlock( 0, is);
      }
      finally
      {
        is.close();
      }
      entry.softref = new SoftReference( data);
      entry.data = data;
    }
    return data;
  }

  
  /**
   * Returns false for unknown entries or those with no references. When the count reaches zero,
   * only the soft reference still holds the bytes.
   */
  synchronized boolean releaseCompiledDictionary( Object myReference) 
  {
    Entry entry = (Entry) cdiCache.get( myReference);
    if ( entry == null || entry.refs == 0) 
    {
      return false;
    }
    if ( --entry.refs == 0)
    {
      entry.data = null;
    }
    return true;    
  }


  /**
   * Reads into 64 KiB blocks until a block receives no bytes, then joins them into one array. For
   * 70000 bytes, the first block copies 65536, leaving 4464 pending, and the second copies
   * min(4464, 65536) = 4464. A positive hint adds a zero-filled block of that size at the front;
   * every caller here passes 0.
   */
  byte[] readDataBlock( int hint, InputStream is) throws IOException
  {
    Vector blocks = new Vector();
    int pending = 0;
    int read;
    if ( hint > 0)
    {
      blocks.add( new byte[hint]);
      pending = hint;
    }
    int blockSize = 65536;
    while ( true)
    {
      byte[] parts = new byte[blockSize];
      read = 0;
      int offs = 0;
      while ( offs < parts.length && ( read = is.read( parts, offs, parts.length - offs)) > 0)
      {
        offs += read;
      }
      if ( offs <= 0)
      {
        break;
      }
      blocks.add( parts);
      pending += offs;
    }
    byte[] output = new byte[pending];
    int offs = 0;
    for ( int i=0; i < blocks.size(); i++)
    {
      byte[] parts = (byte[]) blocks.get( i);
      System.arraycopy( parts, 0, output, offs, Math.min( pending, parts.length));
      pending -= parts.length;
      offs += parts.length;
    }
    return output;
  }

  /**
   * Compares magic.length bytes, so test must be at least that long.
   */
  protected boolean checkMagic( byte [] magic, byte[] test)
  { 
    for ( int idx = 0; idx < magic.length; idx++)
    {
      if ( test[idx] != magic[idx]) 
      {
        return false;
      }
    }
    return true;
  }
  
  /**
   * "en/default" gives "en"; a name without a slash is returned whole.
   */
  static String getLanguage( String dictName)
  {
    int sep = dictName.indexOf( '/');
    return sep < 0 ? dictName : dictName.substring( 0, sep);
  }
  
  
  private void log( String text)
  {
    if ( logger != null)
    {
      logger.log( text);
    }
  }
  
  /**
   * Constructors run before any logger can be set, so their messages are not logged.
   */
  public void setLogger( Logger logger)
  {
    this.logger = logger;
  }

}
