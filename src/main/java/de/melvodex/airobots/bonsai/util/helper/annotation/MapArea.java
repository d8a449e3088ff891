package de.melvodex.airobots.bonsai.util.helper.annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * An annotation of the map: regions of one type (e.g. rooms) in a named arena.
 */
public class MapArea {

	/**
	 * What the regions of an area are.
	 */
	public enum MapAreaType {
		/** Regions the robot must not enter. */
		NOGO,
		/** Rooms. */
		ROOM,
		/** Places of interest. */
		INTEREST,
		/** Places of persons. */
		PERSON,
		/** Regions that disturb the robot's sensing. */
		DISTURB
	}

	private MapAreaType type;
	private String arenaName;
	private List<MapRegion> regions = new ArrayList<MapRegion>();


	/**
	 * Creates an area without regions and without arena name.
	 *
	 * @param type what the regions of this area are
	 */
	public MapArea(MapAreaType type) {
		this.type = type;
	}


	/**
	 * @return what the regions of this area are
	 */
	public MapAreaType getType() {
		return type;
	}


	/**
	 * @return the name of the arena the area lies in
	 */
	public String getArenaName() {
		return arenaName;
	}


	/**
	 * @param arenaName the name of the arena the area lies in
	 */
	public void setArenaName(String arenaName) {
		this.arenaName = arenaName;
	}


	/**
	 * Appends a region.
	 *
	 * @param region the region to add
	 */
	public void addRegion(MapRegion region) {
		regions.add(region);
	}


	/**
	 * @return the regions in the order they were added
	 */
	public List<MapRegion> getRegions() {
		return regions;
	}
}
