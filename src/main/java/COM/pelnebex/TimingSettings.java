package COM.pelnebex;

/**
* Message type that holds a delay shared by all instances.
**/
final public class TimingSettings
	extends Message
{
	/**
	* Delay shared by all instances.
	**/
	private static long	delay = 0;

	private static long	baseTime = 0;

	/**
	* Sets the delay shared by all instances.
	**/
	public static void setDelay(
		final long	delay)
	{
		// Static field, so this changes what every existing and later instance returns.
		TimingSettings.delay = delay;
	}

	/**
	* Returns the shared delay.
	**/
	final public long getDelay()
	{
		return TimingSettings.delay;
	}

	final public long getFlags()
	{
		// Always zero, whatever the shared delay holds.
		return 0L;
	}

	final public int getType() {
		return 209;
	}

	/**
	* Puts the inherited state back to its fixed value.
	**/
	final public void resetMode() {
		mode = 3;
	}
}
