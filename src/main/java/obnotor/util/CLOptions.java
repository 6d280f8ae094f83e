/*
 * Walks command-line words in order using the argp cursor. Each option check looks only at the
 * current word and moves past it when it matches. withArg and stickyArg store the option's value
 * for a later getArg or getIntArg call. A missing word ends the process through usage, which exits
 * with status 1.
 */
package obnotor.util;

public class CLOptions {

    String[] args;
    int argp = 0;
    String lastArg;
    String usage;

    public CLOptions (String[] args, String usage)
    {
	this.args = args;
	this.usage = usage;
    }

    public boolean more ()
    {
	return argp < args.length;
    }

    public String next ()
    {
	if (argp >= args.length) {
	    this.usage();
	}
	return args[argp++];
    }

    /**
     * check for an option without an argument
     */
    public boolean withoutArg (String option)
    {
	if (argp < args.length && args[argp].equals(option)) {
	    argp++;
	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * check for an option with a separate argument
     */
    public boolean withArg (String option)
    {
	if (argp < args.length && args[argp].equals(option)) {
	    // Steps past the option word first; if no word follows it, usage exits.
	    if (++argp >= args.length) {
		System.err.println("*** option " + option + " requires an argument");
		this.usage();
	    }
	    lastArg = args[argp++];
	    return true;
	}
	else {
	    return false;
	}
    }

    /**
     * check for an option with its argument in the same word
     */
    public boolean stickyArg (String option)
    {
	// The length test rejects the bare prefix: for option "-o", the word "-ofile" gives "file",
	// but "-o" alone is no match.
	if (argp < args.length && args[argp].startsWith(option)
	    && args[argp].length() > option.length()) {
	    lastArg = args[argp++].substring(option.length());
	    return true;
	}
	else {
	    return false;
	}
    }

    public String getArg ()
    {
	return lastArg;
    }

    public int getIntArg ()
    {
	return Integer.parseInt(lastArg);
    }

    public void usage ()
    {
	System.err.print("usage: ");
	if (usage != null) {
	    System.err.println(usage);
	}
	else {
	    System.err.println("?");
	}
	System.exit(1);
    }
}
