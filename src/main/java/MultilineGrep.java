/*
 * Command-line entry point that passes its arguments to the inherited grep command line, then
 * calls its run method.
 */
import org.galtanix.util.cli.MultilineGrepCLI;

public class MultilineGrep extends MultilineGrepCLI
{
    protected MultilineGrep(String[] args)
    {
        super(args);
    }
    
    public static void main(String[] args)
    {
        (new MultilineGrep(args)).run();
    }
}
