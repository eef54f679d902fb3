package COM.pelnebex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* MessageFactory makes the message of a type. On the wire each message is its
* type as a short, then what its writeTo writes.
*/
public class MessageFactory
{
    /**
    * Create a message of the given type.
    * @param type The message type.
    * @return The message.
    */
    public Message createMessage(int type)
    throws ClassNotFoundException
    {
        throw new ClassNotFoundException("Unknown message type " + type);
    } //createMessage()

    /**
    * Read the next message from a stream.
    * @param in The input stream.
    * @return The message.
    */
    final Message read(DataInputStream in)
    throws IOException
    {
        int type = in.readUnsignedShort();
        Message message;
        try
        {
            message = createMessage(type);
        } //try
        catch(ClassNotFoundException e)
        {
            throw new IOException(e.getMessage());
        } //catch ClassNotFoundException
        message.readFrom(in);
        return message;
    } //read()

    /**
    * Write a message to a stream.
    * @param out The output stream.
    * @param message The message.
    */
    static void write(DataOutputStream out, Message message)
    throws IOException
    {
        out.writeShort(message.getType());
        message.writeTo(out);
    } //write()

} //CLASS MessageFactory
