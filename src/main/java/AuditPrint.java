/*
 * Command-line entry point; constructing the inherited audit printer parses the arguments and
 * prints everything.
 */
import org.galtanix.audit.cli.AuditPrintCLI;

public class AuditPrint extends AuditPrintCLI
{
    public AuditPrint(String[] args)
    {
        super(args);
    }
    
    public static void main(String[] args)
    {
        new AuditPrint(args);
    }
}
