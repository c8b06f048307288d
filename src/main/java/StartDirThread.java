/**
 * Runs the owner's showCurrDir on its own thread, so the file roots are listed at startup.
 */
class StartDirThread extends Thread
{
	private final TxtBook owner;

	StartDirThread(TxtBook owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		owner.showCurrDir();
	}
}
