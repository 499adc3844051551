/*
 * Command-line entry point that passes its arguments to the inherited sed command line, then calls
 * its run method.
 */
import org.galtanix.util.cli.MultilineSedCLI;

public class MultilineSed extends MultilineSedCLI
{
    protected MultilineSed(String[] args)
    {
        super(args);
    }
    
    public static void main(String[] args)
    {
        (new MultilineSed(args)).run();
    }
}
