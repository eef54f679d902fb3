package COM.pelnebex;

/**
 * Marks a message of the chat protocol.<BR>
 */
public interface MessageTypes
{
}
