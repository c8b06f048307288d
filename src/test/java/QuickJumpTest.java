import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.Test;

public class QuickJumpTest
{
	@Test
	public void gaugeJumpsToThatPartOfTheBook() throws Exception
	{
		Phone.start();
		byte[] book = Phone.putBook("e/a.txt", Phone.numberedLines(300));
		Phone.select("e/");
		Phone.select("a.txt");
		Phone.command("返回");
		Phone.command("继续阅读");

		// The line that begins at or after the middle byte comes first.
		int start = book.length / 2;
		// Moves start forward until the byte before it is a line break, so start is the first byte
		// of a line. end then stops on that line's break, which the +1 below includes.
		while (book[start - 1] != '\n')
			start++;
		int end = start;
		while (book[end] != '\n')
			end++;
		Gauge gauge = (Gauge) ((Form) Phone.command("快速翻页")).get(0);
		assertEquals(0, gauge.getValue());
		gauge.setValue(50);
		Phone.command("确定");
		String page = Phone.page();
		assertTrue(page, page.startsWith(new String(book, start, end - start + 1, "GB2312")));

		gauge = (Gauge) ((Form) Phone.command("快速翻页")).get(0);
		assertEquals(50, gauge.getValue());
		gauge.setValue(0);
		Phone.command("确定");
		assertTrue(Phone.page(), Phone.page().startsWith("第1行 中文测试\n"));
	}
}
