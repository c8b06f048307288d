/*
 * Checks automatic paging on a 300-line book that is opened, left with 返回 and reopened with 继续阅读.
 * Paging set to "1" must change the page within 2.5 s, FIRE must stop it, and leaving the book
 * while it runs must keep the file list on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class AutoPageTest
{
	@Test
	public void pagesMoveOnBySelfUntilFireOrReturn() throws Exception
	{
		Phone.start();
		Phone.putBook("e/a.txt", Phone.numberedLines(300));
		Phone.select("e/");
		Phone.select("a.txt");
		Phone.command("返回");
		Phone.command("继续阅读");

		Form form = (Form) Phone.command("自动翻页");
		// 确定 with the field still empty must leave the same form shown, so Phone.command waits its
		// full 5 s before returning it.
		assertSame(form, Phone.command("确定"));
		((TextField) form.get(0)).setString("1");
		Phone.command("确定");
		String first = Phone.page();
		// 2.5 s gives the paging just set time to turn the page at least once.
		Thread.sleep(2500);
		assertNotEquals(first, Phone.page());

		Phone.key(Canvas.FIRE);
		String stopped = Phone.page();
		Thread.sleep(2500);
		assertEquals(stopped, Phone.page());

		// Leaving the book stops the paging too: the file list stays.
		form = (Form) Phone.command("自动翻页");
		((TextField) form.get(0)).setString("1");
		Phone.command("确定");
		Displayable list = Phone.command("返回");
		Thread.sleep(2500);
		assertSame(list, Phone.da.getCurrent());
	}
}
