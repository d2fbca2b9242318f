package FacAnal.Plugin;

/**
 * Stand-in for the host program's part: creates the plug-in class named on the command line,
 * through PlugInI, and runs it, e.g. java -cp target/classes FacAnal.Plugin.PlugInHost PlugInFit
 */
public class PlugInHost {
	public static void main(String[] args) throws Exception {
		PlugInI plugin = (PlugInI) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		plugin.execute();
	}
}
