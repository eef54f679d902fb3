package COM.pelnebex;

import java.awt.TextField;

/**
 * Text field that keeps at most a number of characters.<BR>
 */
public class LimitedTextField extends TextField
{
  private int maxLength = -1;

  public LimitedTextField(int columns)
  {
    super(columns);
  }

  /**
   * Set the most characters kept; -1 for no limit.
   * @param length the limit.
   */
  public void setMaxLength(int length)
  {
    maxLength = length;
  }

  /**
   * Get the text, cut to the limit.
   * @return the text.
   */
  public String getText()
  {
    String text = super.getText();
    if ((maxLength >= 0)&&(text.length() > maxLength))
      text = text.substring(0,maxLength);
    return text;
  }
}
