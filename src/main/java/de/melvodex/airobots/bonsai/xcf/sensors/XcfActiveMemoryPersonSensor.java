/*
 * Tracks persons stored in an XCF active memory and offers them as a PersonList sensor. A memory
 * listener, attached through resetActiveMemory, keeps personmap in step with insert, replace and
 * remove events on /PERSON documents. After each change it pushes a fresh snapshot to every
 * registered SensorListener. Remove events also feed a short list of recently seen persons, which
 * readLastSeenPersons returns. The map, the recent list and the listener set share sharedDataLock,
 * while memoryLock guards only the memory reference.
 */
package de.melvodex.airobots.bonsai.xcf.sensors;

import de.melvodex.airobots.bonsai.core.SensorListener;
import de.melvodex.airobots.bonsai.sensors.PersonSensor;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;
import de.melvodex.airobots.bonsai.xcf.ActiveMemoryReconnectable;
import de.melvodex.airobots.btl.data.PersonData;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import net.sf.xcf.ActiveMemory;
import net.sf.xcf.event.MemoryEvent;
import net.sf.xcf.event.MemoryEventAdapter;
import net.sf.xcf.event.MemoryEventListener;
import net.sf.xcf.memory.MemoryAction;
import net.sf.xcf.memory.MemoryException;
import net.sf.xcf.xml.XPath;

import nu.xom.ParsingException;

import org.apache.log4j.Logger;

public class XcfActiveMemoryPersonSensor implements ActiveMemoryReconnectable,
        PersonSensor
{
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Guards personmap, currentlySeenList and listeners; the event handler holds it while
	 * notifying, so listener callbacks run under this lock.
	 */
	private Object sharedDataLock = new Object();
	/**
	 * Persons keyed by id; a later insert or replace with the same id overwrites the earlier
	 * entry.
	 */
	private Hashtable<Integer, PersonData> personmap = new Hashtable<Integer, PersonData>();
	private LinkedList<PersonData> currentlySeenList = new LinkedList<PersonData>();

	private MemoryEventListener selfListener;
	private Set<SensorListener<PersonList>> listeners = new HashSet<SensorListener<PersonList>>();

	private String memoryName = "";
	private Object memoryLock = new Object();
	private ActiveMemory memory = null;

	public XcfActiveMemoryPersonSensor(final String memoryName)
	{
		this.memoryName = memoryName;
		logger.debug("Create memory person Sensor for memoryName "+memoryName);

		// The adapter's filter covers all memory actions on documents matching the /PERSON path,
		// and the handler below picks the actions it reacts to.
		selfListener = new MemoryEventAdapter(MemoryAction.ALL, new XPath("/PERSON"))
		{
			public void handleEvent(MemoryEvent e)
			{
				try {
					if (e.getType() == MemoryAction.INSERT || e.getType() == MemoryAction.REPLACE)
					{
						// A parse failure jumps to the ParsingException handler, so the map and
						// the listeners stay untouched for this event.
						PersonData p = PersonData.fromDocument(e.getData().getDocument(),
								PersonData.class);
						synchronized (sharedDataLock)
						{
							personmap.put(p.getId(), p);
							try {
								// getPersonListFromMemory takes sharedDataLock again, which
								// succeeds because Java monitors are reentrant; listeners receive
								// the whole current map, not just the changed person.
								PersonList list = getPersonListFromMemory();
								for (SensorListener<PersonList> l : listeners)
									l.newDataAvailable(list);
							}
							catch (IOException ex) {
								logger.error("Error notifying observers", ex);
							}
						}
					} else if (e.getType() == MemoryAction.REMOVE)
					{
						PersonData p = PersonData.fromDocument(e.getData().getDocument(),
								PersonData.class);
						synchronized (sharedDataLock)
						{
							personmap.remove(p.getId());
							try {
								PersonList list = getPersonListFromMemory();
								for (SensorListener<PersonList> l : listeners)
									l.newDataAvailable(list);
							}
							catch (IOException ex) {
								logger.error("Error notifying observers", ex);
							}

							/* ********************************************
							 * keeps track of the most recently seen persons
							 * ********************************************/
							Iterator<PersonData> it = currentlySeenList
									.iterator();
							// A person already in the recent list is not pushed again, so the list
							// holds distinct ids.
							boolean seen = false;
							while (it.hasNext())
								if (p.getId() == it.next().getId()) seen = true;

							// Only REMOVE events feed this list. It grows to four entries, because
							// pushes happen while the size is at most 3. After that, the oldest (tail)
							// entry is removed before each push, so the size stays at four.
							if (currentlySeenList.size() <= 3 && !seen)
							{
								logger.debug("Pushing person number: "
										+ p.getId());
								currentlySeenList.push(deriveGlobalPosition(p));
							}
							else
								if (currentlySeenList.size() > 3 && !seen)
								{

									currentlySeenList.removeLast();
									logger.debug("First poping now pushing person number: "
											+ p.getId());
									// New entries go to the head with push, so readLastSeenPersons
									// iterates newest first.
									currentlySeenList.push(p);
								}
							}
					}
				}
				catch (ParsingException ex) {
					logger.error(ex);
				}
			}

			private PersonData deriveGlobalPosition(PersonData p)
			{
				return p;
			}
		};
		logger.debug("End memory person Sensor for memoryName ");
	}

	/**
	 * Copies the map values into a new PersonList under the lock, so callers get a snapshot that
	 * later events do not change; Hashtable value order is unspecified.
	 */
	private PersonList getPersonListFromMemory() throws IOException
	{
		PersonList pl = new PersonList();
		synchronized (sharedDataLock)
		{
			// iterate over persons in memory
			for (PersonData p : personmap.values())
			{
				pl.addPerson(p);
			}
		}
		return pl;
	}

	@Override
	public PersonList readLastSeenPersons()
	{
		// Returns the recent-removal list, newest first; it is empty until a remove event has
		// arrived.
		PersonList pl = new PersonList();
		synchronized (sharedDataLock)
		{
			// iterate over the recently seen persons
			Iterator<PersonData> it = currentlySeenList.iterator();
			while (it.hasNext())
				pl.addPerson(it.next());
		}
		return pl;
	}


	@Override
	public void addSensorListener(SensorListener<PersonList> listener)
	{
		synchronized (sharedDataLock)
		{
			listeners.add(listener);
		}

	}

	@Override
	public Class<PersonList> getDataType()
	{
		return PersonList.class;
	}

	/**
	 * get all persons in collection
	 */
	@Override
	public PersonList readLast() throws IOException
	{
		logger.debug("readlast");
		return getPersonListFromMemory();
	}

	@Override
	public PersonList readLast(long timeout) throws IOException,
	InterruptedException
	{
		// Returns the same snapshot as readLast without waiting for new data.
		return this.readLast();
	}

	@Override
	public void removeSensorListener(SensorListener<PersonList> listener)
	{
		synchronized (sharedDataLock)
		{
			listeners.remove(listener);
		}
	}

	@Override
	public String getActiveMemoryName()
	{
		return memoryName;
	}

	@Override
	public void resetActiveMemory(ActiveMemory activeMemory)
	{
		// Only the assignment is locked; the listener is moved after the lock is released.
		ActiveMemory oldMemory;
		synchronized (memoryLock)
		{
			oldMemory = memory;
			memory = activeMemory;
		}

		try {
			// Each call moves selfListener from the earlier memory to the given one.
			if (oldMemory != null) {
				oldMemory.removeListener(selfListener);
			}
			memory.addListener(selfListener);
		}
		catch (MemoryException e) {
			logger.error("Error adding listeners to new memory instance", e);
			// A failure to detach or attach is logged and rethrown unchecked, with the memory
			// reference already pointing at the new instance.
			throw new IllegalStateException("Cannot listen to active memory " + memoryName, e);
		}
	}

	@Override
	public boolean hasNext()
	{
		// True while at least one person is in the map.
		if (personmap.size() > 0) return true;
		return false;
	}
}
