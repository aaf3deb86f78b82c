package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The seats of the table in order: each holds a Member, an empty seat holds a Member with id -1.
 * Also keeps which members are ready.
 */
public class Roster {
	public Vector seats = new Vector();
	private Hashtable readyIds = new Hashtable();

	/** Replaces every seat with the members of the room packet. */
	public void setSeats(Vector members) {
		// Filled in place so State.seats, which is this same vector, stays current; readiness is
		// cleared too.
		seats.removeAllElements();
		readyIds.clear();
		for (int i = 0; i < members.size(); i++) {
			seats.addElement(members.elementAt(i));
		}
	}

	/** Puts the member on the seat, adding empty seats up to it when the table grew. */
	public void setSeat(int index, Member member) {
		// Negative indexes are ignored.
		if (index < 0) {
			return;
		}
		// E.g. seat 3 on a 1-seat table adds empty seats 1, 2 and 3, then fills 3.
		while (seats.size() <= index) {
			seats.addElement(emptySeat());
		}
		seats.setElementAt(member, index);
	}

	/** Empties the seat of the member. */
	public void removeById(int id) {
		int index = indexOf(id);
		if (index >= 0) {
			seats.setElementAt(emptySeat(), index);
		}
		// Readiness is dropped even for a member with no seat.
		readyIds.remove(new Integer(id));
	}

	public int indexOf(int id) {
		// -1 marks an empty seat, so it must never match one.
		if (id == -1) {
			return -1;
		}
		for (int i = 0; i < seats.size(); i++) {
			if (((Member) seats.elementAt(i)).id == id) {
				return i;
			}
		}
		return -1;
	}

	public Member find(int id) {
		int index = indexOf(id);
		return index >= 0 ? (Member) seats.elementAt(index) : null;
	}

	public void setReady(int id, boolean ready) {
		if (ready) {
			readyIds.put(new Integer(id), Boolean.TRUE);
		} else {
			readyIds.remove(new Integer(id));
		}
	}

	public boolean isReady(int id) {
		return readyIds.containsKey(new Integer(id));
	}

	public void clearReady() {
		readyIds.clear();
	}

	/** Number of seats taken. */
	public int count() {
		int count = 0;
		for (int i = 0; i < seats.size(); i++) {
			if (((Member) seats.elementAt(i)).id != -1) {
				count++;
			}
		}
		return count;
	}

	private static Member emptySeat() {
		// A new Member per empty seat, so seats never share one.
		Member member = new Member();
		member.id = -1;
		member.setName("");
		return member;
	}
}
