public class PlugInFit implements FacAnal.Plugin.PlugInI {
    public PlugInFit() {
    }

    public void execute() {
        String[] java1 = new String[1];
        // Runs the applet entry point with a single fixed argument.
        java1[0] = "Sample Labs";
        IC50Applet.main(java1);

    }


}
