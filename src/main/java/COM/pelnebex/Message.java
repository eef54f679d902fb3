package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Message is the base of every protocol message. Its mode tells the way it
* goes: 1 a request from a client, 2 a notice the server forwards to others,
* 4 the server's reply to the requester.
*/
public abstract class Message
implements Cloneable
{
    protected int mode = 1;
    private boolean handled = false;

    /**
    * Get the message type, which MessageFactory reads first.
    * @return The message type.
    */
    public abstract int getType();

    /**
    * Get the delay of this type: its sender waits this long in milliseconds.
    * @return The delay.
    */
    public long getDelay()
    {
        return 0L;
    } //getDelay()

    /**
    * Get the flags of this type.
    * @return The flags.
    */
    public long getFlags()
    {
        return 0L;
    } //getFlags()

    /**
    * Write the mode; subclasses write their fields after it.
    * @param out The output stream.
    */
    public void writeTo(DataOutputStream out)
    throws IOException
    {
        out.writeByte(mode);
    } //writeTo()

    /**
    * Read the mode; subclasses read their fields after it.
    * @param in The input stream.
    */
    public void readFrom(DataInputStream in)
    throws IOException
    {
        mode = in.readUnsignedByte();
    } //readFrom()

    /**
    * Is the message handled already, so no other observer handles it?
    * @return true once handled.
    */
    public final boolean isHandled()
    {
        return handled;
    } //isHandled()

    /**
    * Is the message handled already?
    * @return true once handled.
    */
    public final boolean isExpired()
    {
        return handled;
    } //isExpired()

    /**
    * Mark the message handled.
    */
    public final void markHandled()
    {
        handled = true;
    } //markHandled()

    /**
    * Mark the message handled before it is changed and forwarded.
    */
    public final void prepareForward()
    {
        handled = true;
    } //prepareForward()

    /**
    * Copy the message.
    * @return The copy.
    */
    public Object clone()
    {
        try
        {
            return super.clone();
        } //try
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        } //catch CloneNotSupportedException
    } //clone()

} //CLASS Message
