/*
 * Opens the window through IC50Applet.main and again through the plug-in host. Each must show one
 * applet with a twelve-entry model list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;

import org.junit.Test;

public class StartTest {

	private static void assertWindow(AppWindow w) {
		try {
			assertTrue(w.frame.isVisible());
			assertEquals(1, w.all(IC50Applet.class).size());
			assertEquals(12, w.get(Choice.class, 0).getItemCount());
		} finally {
			w.dispose();
		}
	}

	@Test
	public void mainOpensTheWindow() {
		assertWindow(AppWindow.open());
	}

	@Test
	public void hostRunsThePlugInThroughPlugInI() {
		assertWindow(new AppWindow(() -> {
			try {
				FacAnal.Plugin.PlugInHost.main(new String[] {"PlugInFit"});
			} catch(Exception e) {
				// Runnable.run can't throw checked exceptions, so the host's are wrapped.
				throw new RuntimeException(e);
			}
		}));
	}
}
