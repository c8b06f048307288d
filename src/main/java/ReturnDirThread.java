/**
 * Runs the owner's showCurrDir on its own thread after 返回上级目录 changes the directory.
 */
class ReturnDirThread extends Thread
{
	private final TxtBook owner;

	ReturnDirThread(TxtBook owner)
	{
		this.owner = owner;
	}

	public void run()
	{

		owner.showCurrDir();
	}
}
