package COM.pelnebex;

import java.util.Vector;

/**
* MessageFormatter puts arguments into a text where it names them as %0, %1
* and so on. A name with no argument is left as it stands.
*/
final class MessageFormatter
{
    /**
    * Format a text with one argument.
    * @param pattern The text holding %0.
    * @param argument The argument for %0.
    * @return The formatted text.
    */
    static String format(String pattern, Object argument)
    {
        Vector arguments = new Vector(1);
        arguments.addElement(argument);
        return format(pattern, arguments);
    } //format()

    /**
    * Format a text with several arguments.
    * @param pattern The text holding %0, %1 and so on.
    * @param arguments The arguments, in order.
    * @return The formatted text.
    */
    static String format(String pattern, Vector arguments)
    {
        StringBuffer text = new StringBuffer();
        int length = pattern.length();
        for(int i = 0; i < length; i++)
        {
            char c = pattern.charAt(i);
            int index = (c == '%' && i + 1 < length) ? Character.digit(pattern.charAt(i + 1), 10) : -1;
            if(index >= 0 && index < arguments.size())
            {
                text.append(arguments.elementAt(index));
                i++;
            } //if
            else
                text.append(c);
        } //for
        return text.toString();
    } //format()

    /**
    * Escape a value for the text of an XML element.
    * @param value The value.
    * @return The value with &, < and > escaped.
    */
    static String escape(Object value)
    {
        StringBuffer text = new StringBuffer();
        String plain = String.valueOf(value);
        for(int i = 0; i < plain.length(); i++)
        {
            char c = plain.charAt(i);
            text.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
        } //for
        return text.toString();
    } //escape()

} //CLASS MessageFormatter
