package COM.pelnebex;

/**
* A message that names the chat it belongs to.
**/
public interface NamedMessage
{
	/**
	* Returns the name.
	**/
	public String getName();
}
