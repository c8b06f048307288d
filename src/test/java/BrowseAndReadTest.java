/*
 * Checks the root listing, folder browsing and page turning on one MIDlet started once for the
 * class. NAME_ASCENDING runs the a_, b_ and c_ methods in that order. Each one starts from the
 * screen the one before it left, so b_ must end inside e/books/ for c_ to select a.txt.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, browse and read, in that order on one running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrowseAndReadTest
{
	/**
	 * Screen returned by Phone.start, kept for a_ to check.
	 */
	static List first;

	@BeforeClass
	public static void start() throws Exception
	{
		first = (List) Phone.start();
		// The final line has no line break, so c_ can check it still shows at the book's end.
		Phone.putBook("e/books/a.txt", Phone.numberedLines(40) + "最后一行没有换行");
		Phone.putBook("e/books/notes.doc", "not a book");
		Phone.putBook("e/books/sub/b.txt", "b");
	}

	@Test
	public void a_startListsTheRoots()
	{
		assertEquals("/", first.getTitle());
		String[] roots = Phone.entries();
		Arrays.sort(roots);
		assertArrayEquals(new String[] { "c/", "e/" }, roots);
	}

	@Test
	public void b_browseListsFoldersAndBooksAndGoesUp() throws Exception
	{
		Phone.select("e/");
		// mark only moves the selection so that 打开 acts on books/, whereas select would also fire
		// SELECT_COMMAND.
		Phone.mark("books/");
		assertEquals("e/books/", ((List) Phone.command("打开")).getTitle());
		String[] entries = Phone.entries();
		Arrays.sort(entries);
		// The list holds "..", files with no slash and folders ending in "/". notes.doc is left
		// out.
		assertArrayEquals(new String[] { "..", "a.txt", "sub/" }, entries);

		assertEquals("e/", ((List) Phone.select("..")).getTitle());
		// From e/, going up lands on the root list titled "/".
		assertEquals("/", ((List) Phone.command("返回上级目录")).getTitle());
		Phone.select("e/");
		// Leaves the list at e/books/ for c_.
		Phone.select("books/");
	}

	@Test
	public void c_readTurnsPagesForwardAndBack() throws Exception
	{
		Phone.select("a.txt");
		String first = Phone.page();
		assertTrue(first, first.startsWith("第1行 中文测试\n第2行 中文测试\n"));
		// Lines per page predict the next page's first line: with 12 lines a page, the second page
		// starts at 第13行.
		int perPage = first.split("\n").length;
		Phone.key(Canvas.DOWN);
		String second = Phone.page();
		assertTrue(second, second.startsWith("第" + (perPage + 1) + "行 中文测试\n"));
		Phone.key(Canvas.UP);
		assertEquals(first, Phone.page());
		Phone.key(Canvas.DOWN);
		assertEquals(second, Phone.page());

		for (int i = 0; i < 5 && !Phone.page().contains("第40行"); i++)
			Phone.key(Canvas.DOWN);
		// The unterminated last line still appears, followed by "\n" like every other line.
		assertTrue(Phone.page(), Phone.page().contains("第40行 中文测试\n最后一行没有换行\n"));
	}
}
