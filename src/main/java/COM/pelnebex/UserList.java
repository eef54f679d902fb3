package COM.pelnebex;

import java.awt.List;

/**
 * The members of a room, shown in a list.<BR>
 * A member's row: name, profile, address, member, linked.
 */
public abstract class UserList extends List
{
  /**
   * Add a member or replace the member of that name.
   * @param user the member's row.
   */
  public abstract void addUser(String[] user);

  /**
   * Remove a member.
   * @param name the member's name.
   */
  public abstract void removeUser(String name);

  /**
   * Get a member's row.
   * @param name the member's name.
   * @return the row, or null when the member is not in the list.
   */
  public abstract String[] getUser(String name);

  /**
   * Get the name of the member selected.
   * @return the name, or null when none is selected.
   */
  public abstract String getSelectedUser();
}
