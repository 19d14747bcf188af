package de.pritanix.dibeisa.report.dispatch;

/**
 * A user who can be a member of a dispatch list. Two users are equal when their ids are; they
 * sort by the shown name, as the lists are read (ORDER BY name).
 */
public class User implements Comparable {
	private final String id;
	private final String name;

	public User(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		return (o instanceof User) && id.equals(((User) o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public int compareTo(Object o) {
		return name.compareTo(((User) o).name);
	}

	public String toString() {
		return name;
	}
}
