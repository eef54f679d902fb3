/*
 * Keeps each user's name and profile in a vector whose order matches the list's rows, so a row's
 * index also finds its user.
 */
package COM.pelnebex;

import java.util.Vector;

/**
 * User list showing each member's name and profile.<BR>
 */
public class DefaultUserList extends UserList
{
  private Vector users = new Vector();

  public synchronized void addUser(String[] user)
  {
    // Dropping any entry with the same name first keeps names unique; the user then moves to the
    // end.
    removeUser(user[0]);
    users.addElement(user);
    add(user[1].length() == 0 ? user[0] : user[0] + " - " + user[1]);
  }

  public synchronized void removeUser(String name)
  {
    for (int index = 0; index < users.size(); index++)
      if (((String[])users.elementAt(index))[0].equals(name))
      {
        users.removeElementAt(index);
        remove(index);
        return;
      }
  }

  public synchronized String[] getUser(String name)
  {
    for (int index = 0; index < users.size(); index++)
      if (((String[])users.elementAt(index))[0].equals(name))
        return (String[])users.elementAt(index);
    return null;
  }

  public synchronized String getSelectedUser()
  {
    int index = getSelectedIndex();
    // An index below zero means nothing is selected, so this gives null.
    return index < 0 ? null : ((String[])users.elementAt(index))[0];
  }
}
