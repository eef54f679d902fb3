package COM.pelnebex;

/**
* An object that reports a count.
**/
public interface Countable
{
	/**
	* Returns the count.
	**/
	public int getCount();
}
