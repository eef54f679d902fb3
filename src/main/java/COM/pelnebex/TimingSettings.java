package COM.pelnebex;

/**
* Message type that holds a timestamp shared by all instances.
**/
final public class TimingSettings
	extends Message
{
	/**
	* Timestamp shared by all instances.
	**/
	private static long	timestamp = 0;

	private static long	baseTime = 0;

	/**
	* Sets the timestamp shared by all instances.
	**/
	public static void setTimestamp(
		final long	timestamp)
	{
		// Static field, so this changes what every existing and later instance returns.
		TimingSettings.timestamp = timestamp;
	}

	/**
	* Returns the shared timestamp.
	**/
	final public long getSequence()
	{
		return TimingSettings.timestamp;
	}

	final public long getFlags()
	{
		// Always zero, whatever the shared timestamp holds.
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
