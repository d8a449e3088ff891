package de.melvodex.airobots.bonsai.util.helper.annotation;

import de.melvodex.airobots.btl.data.NavigationGoalData;

import java.util.ArrayList;
import java.util.List;

/**
 * One region of a map area: a polygon of points with a label, a group, a height and an optional
 * view point, the pose from which the robot looks at the region.
 */
public class MapRegion {

	private String type;
	private String label;
	private String group;
	private double height;
	private List<MapPoint> points = new ArrayList<MapPoint>();
	private NavigationGoalData viewPoint;


	/**
	 * Creates a region without points and without view point.
	 *
	 * @param type the kind of region
	 */
	public MapRegion(String type) {
		this.type = type;
	}


	/**
	 * @return the kind of region
	 */
	public String getType() {
		return type;
	}


	/**
	 * @return the region's name
	 */
	public String getLabel() {
		return label;
	}


	/**
	 * @param label the region's name
	 */
	public void setLabel(String label) {
		this.label = label;
	}


	/**
	 * @return the group the region belongs to
	 */
	public String getGroup() {
		return group;
	}


	/**
	 * @param group the group the region belongs to
	 */
	public void setGroup(String group) {
		this.group = group;
	}


	/**
	 * @return the region's height
	 */
	public double getHeight() {
		return height;
	}


	/**
	 * @param height the region's height
	 */
	public void setHeight(double height) {
		this.height = height;
	}


	/**
	 * Appends a corner of the region's polygon.
	 *
	 * @param point the next corner
	 */
	public void addPoint(MapPoint point) {
		points.add(point);
	}


	/**
	 * @return the corners in the order they were added
	 */
	public List<MapPoint> getPoints() {
		return points;
	}


	/**
	 * @return the pose to look at the region from, or null if there is none
	 */
	public NavigationGoalData getViewPoint() {
		return viewPoint;
	}


	/**
	 * @param viewPoint the pose to look at the region from, or null for none
	 */
	public void setViewPoint(NavigationGoalData viewPoint) {
		this.viewPoint = viewPoint;
	}
}
