import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs TxtBook in headless MicroEmulator, once a JVM (one JVM a test class), on a file system of
 * its own, and works it as a person would: screens, commands by their labels, keys.
 */
class Phone
{
	static File fileSystem;
	static DisplayAccess da;

	/** Starts the MIDlet and waits for its first screen. */
	static Displayable start() throws Exception
	{
		File home = new File("target/home-" + System.nanoTime()).getAbsoluteFile();
		fileSystem = new File(home, ".microemulator/filesystem");
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", home.getPath());
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", "TxtBook" });
		da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		return waitForChange(null);
	}

	/** Closes TxtBook as the emulator does (destroyApp) and starts it again; record stores stay. */
	static Displayable restart() throws Exception
	{
		MIDletBridge.getMIDletAccess().destroyApp(true);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		return waitForChange(null);
	}

	/** Writes text in GB2312 to a file under the phone's file system, e.g. "e/books/a.txt". */
	static byte[] putBook(String path, String text) throws Exception
	{
		File file = new File(fileSystem, path);
		file.getParentFile().mkdirs();
		byte[] bytes = text.getBytes("GB2312");
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return bytes;
	}

	/** Waits (at most 5 s) until the screen shown is another than before, and lets it paint. */
	static Displayable waitForChange(Displayable before) throws InterruptedException
	{
		for (int i = 0; i < 100 && da.getCurrent() == before; i++)
			Thread.sleep(50);
		settle();
		return da.getCurrent();
	}

	/** Waits until the events sent so far are handled and the screen is painted. */
	static void settle() throws InterruptedException
	{
		final CountDownLatch handled = new CountDownLatch(1);
		da.getDisplay().callSerially(new Runnable()
		{
			public void run()
			{
				handled.countDown();
			}
		});
		handled.await(3, TimeUnit.SECONDS);
		da.serviceRepaints();
	}

	/** Chooses the command with this label on the screen shown. */
	static Displayable command(String label) throws InterruptedException
	{
		Displayable before = da.getCurrent();
		Vector commands = da.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++)
		{
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label))
			{
				da.commandAction(c, before);
				return waitForChange(before);
			}
		}
		throw new AssertionError("no command " + label + " on " + before);
	}

	/** Moves the list's selection to the entry with this name. */
	static void mark(String name)
	{
		List list = (List) da.getCurrent();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(name))
				list.setSelectedIndex(i, true);
	}

	/** Selects the entry with this name in the list shown and presses the select key. */
	static Displayable select(String name) throws InterruptedException
	{
		Displayable before = da.getCurrent();
		mark(name);
		da.commandAction(List.SELECT_COMMAND, before);
		return waitForChange(before);
	}

	static String[] entries()
	{
		List list = (List) da.getCurrent();
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.getString(i);
		return names;
	}

	/** Presses a key on the book (a Canvas game action such as Canvas.DOWN) and lets it paint. */
	static void key(int gameAction) throws InterruptedException
	{
		ShowBookCanvas book = (ShowBookCanvas) da.getCurrent();
		da.keyPressed(book.getKeyCode(gameAction));
		settle();
	}

	/** The lines of the page shown, once it is painted. */
	static String page() throws InterruptedException
	{
		settle();
		return ((ShowBookCanvas) da.getCurrent()).strBookText;
	}

	/** Lines "第1行 中文测试" up to "第n行 中文测试", each ending in a line break. */
	static String numberedLines(int n)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 1; i <= n; i++)
			text.append("第" + i + "行 中文测试\n");
		return text.toString();
	}
}
