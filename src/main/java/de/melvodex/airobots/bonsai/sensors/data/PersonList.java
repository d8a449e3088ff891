/*
 * Stores perceived persons keyed by id in insertion order, so iteration, size and toString share
 * one view. Adding a person with an existing id replaces that entry but keeps its original
 * position.
 */
package de.melvodex.airobots.bonsai.sensors.data;

import de.melvodex.airobots.btl.data.PersonData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PersonList implements Iterable<PersonData> {

    private HashMap<Integer, PersonData> personmap = new LinkedHashMap<Integer,PersonData>();
    
    public void addPerson(PersonData p) {
        personmap.put(p.getId(), p);
    }
    
    public PersonData getPersonById(int id) {
        // Returns null when no person with this id was added.
        return personmap.get(id);
    }
    
    @Override
    public Iterator<PersonData> iterator() {
        return personmap.values().iterator();
    }
    
    public int size() {
        return personmap.size();
    }
    
    @Override
    public String toString() {
        return personmap.values().toString();
    }
}
