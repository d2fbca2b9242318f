/**
 * A plugin whose execute launches IC50Applet.main with one fixed string argument.
 */
public class PlugInFit implements FacAnal.Plugin.PlugInI {
    public PlugInFit() {
    }

    public void execute() {
        String[] args = new String[1];
        args[0] = "Sample Labs";
        IC50Applet.main(args);

    }


}
