/*
 * A MIDlet text reader that browses the device file system through FileConnection, lists
 * directories and .txt files, and opens the chosen file in a ShowBookCanvas. commandAction is the
 * listener for every screen the class builds; directory listing and opening a file run on separate
 * threads started from it. Leaving a book with 返回, or exiting, stores "path~nFlag" in the
 * "continue" record store, and 继续阅读 reads that back and calls showBookAt. 快速翻页 maps a percent
 * gauge to a byte offset. 自动翻页 schedules a ClockTimerTask that raises nFlag and repaints the
 * canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;

public class TxtBook extends MIDlet implements CommandListener
{

	private Image dirIcon;
	private Image fileIcon;
	/**
	 * Index 0 holds the file icon and index 1 the directory icon; either may be null if its image
	 * failed to load.
	 */
	private Image[] iconList;
	private static final String UP_DIRECTORY = "..";
	private static final String MEGA_ROOT = "/";
	private static final String SEP_STR = "/";
	private static final char SEP = '/';

	/**
	 * "/" is the virtual top level that lists file system roots; any other value is a path ending
	 * in '/', such as "E:/books/".
	 */
	private String currDirName = null;
	private String PreDirName = null;
	private Display dis;

	Command showFileCom = new Command("打开", Command.SCREEN, 1);
	Command ReturnPreCom = new Command("返回上级目录", Command.SCREEN, 1);
	List browserList = new List("currDirName", List.IMPLICIT);

	/**
	 * Reading position in the open book: it is saved after '~' in the continue record, treated as
	 * a byte offset by 快速翻页, and raised by one on each auto-page tick.
	 */
	int nFlag;
	int nheightNum;
	int nwidthNum;
	private ShowBookCanvas bookCanvas;

	int BackColourRed = 255;
	int BackColourGreen = 255;
	int BackColourBlue = 255;
	int TextColourRed = 0;
	int TextColourGreen = 0;
	int TextColourBlue = 0;
	int FontSize = 0;
	int FontStyle = 0;
	int nBack = 0;// 翻页时的背景颜色
	int iPause = 0;

	int ProgressColourRed = 250;// 设置进度条颜色
	int ProgressColourGreen = 0;
	int ProgressColourBlue = 0;

	/**
	 * Full path of the open book; it stays null until a book is opened, and destroyApp then writes
	 * nothing.
	 */
	String strTxtFileName;
	String strProgress = "w";
	/**
	 * Created by 自动翻页 and cancelled by Stoprepaintcan before a new one is made or when the reader
	 * returns.
	 */
	Timer aTimer = null;
	ClockTimerTask aTimerTask = null;

	private Command showbook;// 显示小说内容
	private Command returnCommand;
	private Command exitCommand;
	private List BookList;
	private List SaveDataList;//存取档留言列表
	private Command passCommand = null;//存取档密码验证命令
	private Command showList = null;// 显示列表
	private Command showCap = null;
	private Command EditData;// 编辑字符

	private TextBox text0;
	private TextBox text1;
	private TextBox ShowSearchText;//显示搜索条件
	private Command ReturnList;
	private Command SaveData;
	private Command GetData;
	private Command ListGetData;//从列表中取出数据
	private Command OpenShuqian;//打开书签命令
	private Command SaveShuqian;//保存书签命令
	private Command DelListData;//删除列表中的数据
	private Command GetTime;
	private Command GoToSearchEditCommand;//进入搜索信息输入命令
	Command SendSmsCommand = new Command("发送信息", Command.SCREEN, 1);//向手机发送命令
	private TextBox InputPhoneNumTextBox = new TextBox("输入接受短信的手机号码", null, 15,TextField.NUMERIC);//输入接受短信的手机号码
	Command SendSmsCommandOk = new Command("确定",Command.SCREEN, 1);//发送短信执行命令
	Command SendSmsCommandCancel = new Command("取消",Command.SCREEN, 1);//取消发送短信命令
	String strSmsText;
	MessageConnection sconn;//向手机发送命令
	private Command ReturnGetDataList;
	private Command ReturnFromEdit;//从输入页面返回列表页面
	String SearchReturnText = null;
	private Form ShowNameForm;
	private Form passForm;//存取档密码验证窗体
	private TextField passText;//存取档密码验证输入框
	String strSearchBookText = null;//获取查询条件
	String strBookText = null;//获取查询的小说内容

	public boolean isSupportFileSystem()
	{
		// The JSR-75 FileConnection API sets this system property, so its presence signals file
		// system support.
		if (System.getProperty("microedition.io.file.FileConnection.version") != null)
			return true;
		else
			return false;
	}

	public TxtBook()
	{
		currDirName = MEGA_ROOT;
		dis = Display.getDisplay(this);
		try
		{
			// Icons come from the JAR; a missing image leaves the icon null, and List entries are
			// then shown without an icon.
			dirIcon = Image.createImage("/icons/" + "dir" + ".png");
		} catch (IOException e)
		{
			dirIcon = null;
		}
		try
		{
			fileIcon = Image.createImage("/icons/" + "file" + ".png");
		} catch (IOException e)
		{
			fileIcon = null;
		}
		iconList = new Image[] { fileIcon, dirIcon };
	}

	TextField NameText = null;//获取存取档书名输入窗体
	Form NameForm = null;//存取档书名输入窗体
	Command com_saveName = null;
	Command com_savestrCancel = null;
	Command com_ShowSavesTextList = new Command("打开存储的片段", Command.SCREEN, 1);

	TextField BookMarkerNameText = null;//记录书签书名窗体
	Form BookMarkerNameForm = null;//存取档列表显示
	Command com_SaveBookMarkerOk = null;//保存书签
	Command com_SaveBookMarkerCancel = null;//取消保存书签
	List ShowBookMarkerList = null;//显示书签列表
	Command com_OpenBookMarkerOk = null;//从书签中打开小说
	Command com_DelBookMarker = null;//删除书签
	Command com_OpenBookMarkerCancel = new Command("返回", Command.SCREEN, 1);
	Command com_Timer = new Command("自动翻页", Command.SCREEN, 2);
	Command com_InputSearchText = new Command("搜索", Command.SCREEN, 0);//输入搜索文件
	Command com_SearchOk = null;
	Command com_SearchCancel = null;//取消搜索文件
	Command com_OpenSearchListSelect = null;//转到查询到的地方
	Command com_OpenSearch_Book = null;//从搜索结果中打开小说
	Command com_ReturnSearchList = null;//从查询显示返回搜索列表
	Command com_QuickJump = new Command("快速翻页", Command.SCREEN, 2);//快速翻页命令
	Command com_QuickJumpOK = new Command("确定", Command.SCREEN, 0);//确定跳转命令
	Form QuickJumpForm = null;//快速跳转至窗体
	Gauge bookGauge = null;//进度条
	String strTextBook = null;//查询结果字符串段
	TextBox strSearchText = null;
	List ShowSearchReturn = null;
	TextBox ShowSearchstrTextBox = null;
	Command com_TimerTaskOK = null;
	Command com_TimerTaskCancel = new Command("返回", Command.SCREEN, 0);
	Form TimerTaskForm = null;//自动翻页窗体
	TextField TimerTaskText = null;//自动翻页输入框

	Form DisplayForm = null;//显示设置窗体
	ChoiceGroup ColourGrop = null;
	ChoiceGroup TextColourGrop = null;
	ChoiceGroup FontSizeGrop = null;
	ChoiceGroup FontStyleGrop = null;
	Command com_setDisplay = new Command("显示设置", Command.SCREEN, 1);
	Command com_setDisplayApple = null;
	Command com_setDisplayCancel = null;

	Command continueCommand = new Command("继续阅读", Command.SCREEN, 1);

	/**
	 * Reads the resource byte by byte into a buffer and decodes it as UTF-8; a missing resource or
	 * a read error yields "" rather than null.
	 */
	protected String loadText(String path)
	{
		InputStream in;
		String content = null;
		in = this.getClass().getResourceAsStream(path);
		if (in != null)
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int ch = 0;
			byte[] data = null;
			try
			{
				while ((ch = in.read()) != -1)
				{
					bo.write(ch);
				}

				data = bo.toByteArray();
				content = new String(data, "UTF-8");

				in.close();
				bo.close();
			} catch (IOException e)
			{
				// catch io exception
				return "";
			}
		}

		if (content != null)
			return content;
		else
			return "";
	}

	// 计算字数
	public int GetWordNum()
	{
		return 1;
	}

	// 得到书名
	public String GetBookTitle(String strData, String s)
	{
		// Compares one-character substrings with s, so a multi-character s never matches and the
		// method returns null. For "Title|text" with s "|", the result is "Title".
		for (int i = 0; i < strData.length(); i++)
		{

			if (strData.substring(i, i + 1).equals(s))
			{
				return strData.substring(0, i);
			}
		}
		return null;

	}

	// 跳过书名
	public String GetBookText(String strData, String s)
	{
		// Returns everything after the first occurrence of s, or null if s is absent; for
		// "Title|text" with s "|", the result is "text".
		for (int i = 0; i < strData.length(); i++)
		{
			if (strData.substring(i, i + 1).equals(s))
			{
				return strData.substring(i + 1, strData.length());
			}
		}
		return null;
	}

	void traverseDirectory(String fileName)
	{
		// At the top level the picked name is a root such as "E:/", which becomes the whole path;
		// ".." there does nothing.
		if (currDirName.equals(MEGA_ROOT))
		{
			if (fileName.equals(UP_DIRECTORY))// 是否是顶层目录
			{
				return;
			} else
			{
				currDirName = fileName; // display the root."E:/"
			}

		}
		else if (fileName.equals(UP_DIRECTORY))
		{
			// Starting the search at length-2 skips the trailing '/'. For "E:/books/", the '/' at
			// index 2 is found, giving "E:/"; for "E:/", nothing is found and the path falls back
			// to "/".
			int sepIndex = currDirName.lastIndexOf(SEP, currDirName.length() - 2);

			if (sepIndex != -1)
			{
				currDirName = currDirName.substring(0, sepIndex + 1);

			} else
			{
				currDirName = MEGA_ROOT;
			}

		} else
		{
			// Directory entries end in '/', so appending keeps the path in its trailing-slash
			// form.
			currDirName = currDirName + fileName;
		}
		showCurrDir();
	}

	void showFile(String fileName)
	{

		strTxtFileName = currDirName + fileName;
		PreDirName = browserList.getTitle();
		// This canvas gets only 返回; showBookAt, by contrast, also adds 快速翻页 and 自动翻页.
		bookCanvas = new ShowBookCanvas(this, currDirName + fileName);
		bookCanvas.addCommand(returnCommand);
		bookCanvas.setCommandListener(this);
		dis.setCurrent(bookCanvas);
	}

	void showCurrDir()
	{
		FileConnection currDir = null;
		Enumeration e;
		try
		{
			if (MEGA_ROOT.equals(currDirName))
			{
				// At the top level, the file system roots are listed instead of opening a
				// connection.
				e = FileSystemRegistry.listRoots();
				browserList = new List(currDirName, List.IMPLICIT);

			} else
			{
				// Connector.open may block or ask the user for permission, which is why callers
				// run this method off the command thread.
				currDir = (FileConnection) Connector.open(
						"file://localhost/" + currDirName, Connector.READ);
				e = currDir.list();
				browserList = new List(currDirName, List.IMPLICIT);
				// ".." is always the first entry below the top level, and it is never shown at the
				// top level itself.
				browserList.append(UP_DIRECTORY, dirIcon);
			}

			while (e.hasMoreElements())
			{
				String fileName = (String) e.nextElement();
				// check if it is a directory or a .txt file.
				if (fileName.charAt(fileName.length() - 1) == SEP)
				{
					// append it to the display list.
					browserList.append(fileName, dirIcon);
				} else if (fileName.length() >= 4 && fileName.charAt(fileName.length() - 1) == 't'
						&& fileName.charAt(fileName.length() - 2) == 'x'
						&& fileName.charAt(fileName.length() - 3) == 't'
						&& fileName.charAt(fileName.length() - 4) == '.')
				{
					browserList.append(fileName, fileIcon);
				}

			}
			browserList.addCommand(showFileCom);// 增加打开文件命令
			browserList.addCommand(ReturnPreCom);// 增加上级目录命令
			browserList.addCommand(continueCommand);// 增加继续阅读命令
			browserList.setCommandListener(this);
			if (currDir != null)
			{
				currDir.close();
			}
			dis.setCurrent(browserList);

		} catch (IOException ioe)
		{

			// On failure, the connection is closed and the previous screen stays current.
			ioe.printStackTrace();
			try
			{
				if (currDir != null)
					currDir.close();
			} catch (IOException e2)
			{
			}

		}

	}

	public void startApp()
	{
		// Created before the listing thread starts, because showFile and showBookAt add this
		// command to the canvas.
		returnCommand = new Command("返回", Command.SCREEN, 1);// 返回

		(new StartDirThread(this)).start();
	}

	public void pauseApp()
	{
	}

	/**
	 * Saves "path~counter" as the single "continue" record so continueCommand can resume; when no
	 * book was opened the record stays as it was.
	 */
	public void destroyApp(boolean unconditional)
	{
		if (strTxtFileName == null)
			return;
		byte[] rec = null;

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try
		{
			DataOutputStream out = new DataOutputStream(bout);
			// writeUTF adds a two-byte length prefix that readUTF in the 继续阅读 branch expects.
			out.writeUTF(strTxtFileName + "~" + nFlag);
			rec = bout.toByteArray();
		} catch (IOException ex)
		{
		}
		try
		{

			RecordStore rs = RecordStore.openRecordStore("continue", true); // true 没有找到就建立

			// You create a new record with the addRecord() method of the
			// RecordStore class.
			// The store holds one record: the first save adds it with ID 1, later saves overwrite
			// ID 1.
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(rec, 0, rec.length);// 添加纪录

			} else
			{// 设置

				rs.setRecord(1, rec, 0, rec.length);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException ex)
		{
		}
		dis.setCurrent(browserList);
	}

	public void commandAction(Command c, Displayable s)
	{
		if (c == returnCommand)
		{
			// Stops auto paging first, so no timer tick repaints the canvas after the list is
			// shown.
			Stoprepaintcan();
			byte[] rec = null;

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try
			{
				DataOutputStream out = new DataOutputStream(bout);
				// Same "path~nFlag" record as destroyApp, so 继续阅读 works even if the MIDlet is
				// never destroyed normally.
				out.writeUTF(strTxtFileName + "~" + nFlag);
				rec = bout.toByteArray();
			} catch (IOException ex)
			{
			}
			try
			{

				RecordStore rs = RecordStore.openRecordStore("continue", true); // true
																	// 没有找到就建立

				// You create a new record with the addRecord() method of the
				// RecordStore class.
				if (rs.getNumRecords() == 0)
				{
					rs.addRecord(rec, 0, rec.length);// 添加纪录

				} else
				{// 设置

					rs.setRecord(1, rec, 0, rec.length);
				}
				rs.closeRecordStore();
			} catch (RecordStoreException ex)
			{
			}
			dis.setCurrent(browserList);
		}

		// Reopens the saved book at its saved counter; when reading fails an alert is shown and
		// strRecord stays null.
		if (c == continueCommand)
		{
			RecordStore rs = null;
			byte[] rec = null;
			String strRecord = null;
			String strPath = null;
			String strOffset = null;
			try
			{
				rs = RecordStore.openRecordStore("continue", true); // true
																	// 没有找到就建立

				rec = rs.getRecord(1);
				try
				{
					DataInputStream in = new DataInputStream(
							new ByteArrayInputStream(rec));
					strRecord = in.readUTF();// 取出数据

				} catch (IOException e)
				{

					Alert alrt = new Alert("错误", "读取数据步骤一失败", null,
							AlertType.INFO);
					alrt.setTimeout(3000);
					dis.setCurrent(alrt);

				}

			} catch (RecordStoreException ex4)
			{

				Alert alrt = new Alert("错误", "读取数据步骤一失败", null, AlertType.INFO);
				alrt.setTimeout(3000);
				dis.setCurrent(alrt);

			}
			try
			{
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException ex5)
			{
			}
			// 没有保存的阅读记录
			if (strRecord == null)
			{
				return;
			}

			// 获取书名和位置
			for (int i = 0; i < strRecord.length(); i++)
			{
				// The loop does not break, so the last '~' splits the record. "E:/a.txt~1200"
				// gives the path "E:/a.txt" and the offset "1200".
				if (strRecord.substring(i, i + 1).equals("~"))
				{
					strPath = strRecord.substring(0, i);
					strOffset = strRecord.substring(i + 1, strRecord.length());
				}
			}
			System.out.println(strPath);
			strTxtFileName = strPath;// 保存当前文件名
			showBookAt(Integer.parseInt(strOffset));
		}

		if (c == com_Timer)
		{
			TimerTaskText = new TextField("翻页间隔(秒)", null, 4, TextField.NUMERIC);
			com_TimerTaskOK = new Command("确定", Command.SCREEN, 0);
			TimerTaskForm = new Form("自动翻页");
			TimerTaskForm.append(TimerTaskText);
			TimerTaskForm.addCommand(com_TimerTaskOK);
			TimerTaskForm.addCommand(com_TimerTaskCancel);
			TimerTaskForm.setCommandListener(this);
			dis.setCurrent(TimerTaskForm);
		}
		if (c == com_TimerTaskOK)
		{
			String strSeconds = TimerTaskText.getString();
			// Seconds become milliseconds: "5" gives 5000, used as both the first delay and the
			// repeat period.
			int period = strSeconds.length() == 0 ? 0 : Integer.parseInt(strSeconds) * 1000;
			// An empty field or 0 starts nothing and the form stays.
			if (period > 0)
			{
				// Cancels any running timer, so only one ClockTimerTask pages at a time.
				Stoprepaintcan();
				aTimer = new Timer();
				aTimerTask = new ClockTimerTask(this);
				aTimer.schedule(aTimerTask, period, period);
				dis.setCurrent(bookCanvas);
			}
		}
		if (c == com_TimerTaskCancel)
		{
			dis.setCurrent(bookCanvas);
		}

		if (c == com_QuickJump)
		{
			try
			{
				// The bar is the percent of the file's bytes before the page shown.
				QuickJumpForm = new Form("快速翻页");
				// Multiplying in long keeps nFlag*100 from overflowing. Position 5000 in a
				// 20000-byte file gives 25. Any exception, such as from an empty file, leaves the
				// current screen unchanged.
				bookGauge = new Gauge("进度(%)", true, 100, (int) (nFlag * 100L / bookCanvas.fc.fileSize()));
				QuickJumpForm.append(bookGauge);
				QuickJumpForm.addCommand(com_QuickJumpOK);
				QuickJumpForm.setCommandListener(this);
				dis.setCurrent(QuickJumpForm);
			} catch (Exception e)
			{
			}
		}
		if (c == com_QuickJumpOK)
		{
			try
			{
				FileConnection fc = (FileConnection) Connector.open("file://localhost/" + strTxtFileName, Connector.READ);
				// Maps the gauge back to bytes: 25% of a 20000-byte file gives 5000.
				int pos = (int) (fc.fileSize() * bookGauge.getValue() / 100);
				InputStream in = fc.openInputStream();
				// Starts at the line at or after the chosen byte, so no two-byte character is cut.
				if (pos > 0)
				{
					// Reading starts at byte pos-1; pos ends one past the first '\n' found there
					// or later. If byte pos-1 is already a newline, pos stays unchanged.
					in.skip(pos - 1);
					int b;
					while ((b = in.read()) != -1 && b != '\n')
						pos++;
				}
				in.close();
				fc.close();
				showBookAt(pos);
			} catch (IOException e)
			{
			}
		}

		if (c == showFileCom)
		{
			final String currFile = browserList.getString(browserList
					.getSelectedIndex());// 确定是显示文件还是目录

			// Runs on a new thread, so directory listing and file opening do not block
			// commandAction.
			new Thread(new Runnable()
			{
				public void run()
				{
					if (currFile.endsWith(SEP_STR) || currFile.equals(UP_DIRECTORY))
					{
						traverseDirectory(currFile);
					} else
					{
						showFile(currFile);
					}
				}
			}).start();
		}
		if (c == ReturnPreCom)
		{
			String stemp = currDirName;
			// Cuts the path back to the previous '/', or to "/" when there is none. "E:/books/"
			// becomes "E:/", and "E:/" becomes "/". At "/" the loop does not run and the path
			// stays "/".
			for (int i = stemp.length() - 2; i >= 0; i--)
			{
				if (stemp.charAt(i) == SEP)
				{

					currDirName = stemp.substring(0, i + 1);

					break;
				} else
				{
					currDirName = MEGA_ROOT;

				}

			}
			(new ReturnDirThread(this)).start();
		}
		// Selecting an item in the IMPLICIT list behaves like 打开.
		if (c == List.SELECT_COMMAND)
		{
			final String strSelect = browserList.getString(browserList
					.getSelectedIndex());// 确定是显示文件还是目录
			new Thread(new Runnable()
			{
				public void run()
				{
					if (strSelect.endsWith(SEP_STR) || strSelect.equals(UP_DIRECTORY))
					{
						traverseDirectory(strSelect);
					} else
					{
						showFile(strSelect);
					}
				}
			}).start();
		}

		
	}

	void repaintcan(int nFlag)
	{

		// Called from the timer thread by ClockTimerTask; the nFlag argument is not read here.
		bookCanvas.RepaintBook();
		dis.setCurrent(bookCanvas);
	}

	void Stoprepaintcan()
	{
		if (aTimer != null)
			aTimer.cancel();
	}

	/**
	 * Opens strTxtFileName at byte nf with 快速翻页, 自动翻页 and 返回; 继续阅读 and 快速翻页 use it.
	 */
	void showBookAt(int nf)
	{
		// Replaces any previous canvas, so commands that use bookCanvas afterward act on this one.
		bookCanvas = new ShowBookCanvas(this, strTxtFileName, nf);

		bookCanvas.addCommand(com_QuickJump);// 加添快速跳转命令
		bookCanvas.addCommand(com_Timer);// 加添自动翻页命令

		bookCanvas.addCommand(returnCommand);
		bookCanvas.setCommandListener(this);
		dis.setCurrent(bookCanvas);
	}

	static class ClockTimerTask extends TimerTask
	{

		private final TxtBook owner;

		ClockTimerTask(TxtBook owner)
		{
			this.owner = owner;
		}

		public final void run()
		{
			// Each tick raises the shared position by one and then redraws; it runs on the Timer's
			// thread, not the UI thread.
			owner.nFlag += 1;
			owner.repaintcan(owner.nFlag);
		}
	}
}
