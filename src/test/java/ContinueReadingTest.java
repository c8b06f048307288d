/*
 * Checks 继续阅读 twice. With no saved record it shows an alert and falls back to the file list. After
 * three pages of reading and 返回, it reopens the book at that same page, and paging goes on from
 * there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class ContinueReadingTest
{
	@Test
	public void continueReopensTheBookAtTheSavedPage() throws Exception
	{
		Phone.start();
		Phone.putBook("e/a.txt", Phone.numberedLines(100));
		// Closing TxtBook before any book was opened saves no record either.
		Displayable roots = Phone.restart();

		// No record saved yet: the alert shows and the file list stays.
		Alert alert = (Alert) Phone.command("继续阅读");
		assertEquals("读取数据步骤一失败", alert.getString());
		// The alert goes away by itself; waitForChange returns once the root list replaced it.
		assertSame(roots, Phone.waitForChange(alert));

		Phone.select("e/");
		Phone.select("a.txt");
		int perPage = Phone.page().split("\n").length;
		for (int i = 0; i < 3; i++)
			Phone.key(Canvas.DOWN);
		String fourth = Phone.page();
		// With 10 lines a page, three DOWN presses reach a page starting at 第31行.
		assertTrue(fourth, fourth.startsWith("第" + (3 * perPage + 1) + "行 中文测试\n"));

		Phone.command("返回");
		assertTrue(Phone.command("继续阅读") instanceof ShowBookCanvas);
		assertEquals(fourth, Phone.page());
		Phone.key(Canvas.DOWN);
		// The page after the restored one starts at 4 × perPage + 1, e.g. 第41行 for 10 lines a
		// page.
		assertTrue(Phone.page(), Phone.page().startsWith("第" + (4 * perPage + 1) + "行 中文测试\n"));
	}
}
