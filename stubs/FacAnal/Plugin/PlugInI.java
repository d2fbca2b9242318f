package FacAnal.Plugin;

/**
 * Stand-in for the plug-in interface of the host program that loads PlugInFit; the host itself
 * can't be had. It holds only the method the host calls.
 */
public interface PlugInI {
	public void execute();
}
