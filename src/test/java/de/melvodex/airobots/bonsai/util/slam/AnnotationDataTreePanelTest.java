/*
 * Builds an AnnotationDataTreePanel holding one NOGO area whose region "stairs" has a view point
 * and one point. It checks the texts of the tree nodes and that the remove, edit and drive buttons
 * report the event and the selected node to a listener. Building the panel and all clicks run on
 * the Swing event thread through invokeAndWait. Components are found by a depth-first search of
 * the panel.
 */
package de.melvodex.airobots.bonsai.util.slam;

import static org.junit.Assert.assertEquals;

import de.melvodex.airobots.bonsai.util.helper.annotation.MapArea;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapPoint;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapRegion;
import de.melvodex.airobots.btl.data.NavigationGoalData;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.Before;
import org.junit.Test;

/**
 * The tree shows the annotations; its buttons report the selected node. Run under Xvfb.
 */
public class AnnotationDataTreePanelTest {

	private AnnotationDataTreePanel panel;
	private final List<String> events = new ArrayList<String>();
	private final List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();

	/**
	 * Runs before each test, so each test gets a fresh panel with empty event and node lists; the
	 * listener appends to both in call order.
	 */
	@Before
	public void setUp() throws Exception {
		MapArea area = new MapArea(MapArea.MapAreaType.NOGO);
		MapRegion region = new MapRegion("stairs");
		region.setLabel("stairs");
		region.setViewPoint(new NavigationGoalData("test", 1.0, 2.0, 0.0, NavigationGoalData.GoalType.GLOBAL));
		region.addPoint(new MapPoint(3.0, 4.0, MapPoint.Kind.ABSOLUTE, MapPoint.Unit.METER, "world"));
		area.addRegion(region);
		SwingUtilities.invokeAndWait(() -> {
			panel = new AnnotationDataTreePanel();
			panel.addAnnotation(area);
			panel.addListener((event, node) -> {
				events.add(event);
				nodes.add(node);
			});
		});
	}

	@Test
	public void showsAreas() throws Exception {
		TreeNode root = (TreeNode) find(panel, JTree.class, null).getModel().getRoot();
		TreeNode areaNode = root.getChildAt(0);
		assertEquals("NOGO", areaNode.toString());
		TreeNode regionNode = areaNode.getChildAt(0);
		assertEquals("stairs", regionNode.toString());
		// Under the region, the view point comes first as "VIEW_POINT x y", then each point as
		// "POINT x y".
		assertEquals("VIEW_POINT 1.0 2.0", regionNode.getChildAt(0).toString());
		assertEquals("POINT 3.0 4.0", regionNode.getChildAt(1).toString());
	}

	@Test
	public void buttonsReportSelectedNode() throws Exception {
		JTree tree = find(panel, JTree.class, null);
		SwingUtilities.invokeAndWait(() -> {
			// nothing selected, then the root: nothing reported
			find(panel, AbstractButton.class, AnnotationDataTreePanel.REMOVE2).doClick();
			tree.setSelectionRow(0);
			find(panel, AbstractButton.class, AnnotationDataTreePanel.REMOVE2).doClick();
			// Expanding row 1, the area, makes row 2 the region "stairs", which the three buttons
			// then report.
			tree.expandRow(1);
			tree.setSelectionRow(2);
			for (String command : new String[] { AnnotationDataTreePanel.REMOVE2, AnnotationDataTreePanel.EDIT2, AnnotationDataTreePanel.DRIVE2 }) {
				find(panel, AbstractButton.class, command).doClick();
			}
		});
		assertEquals(List.of("remove", "edit", "drive"), events);
		for (DefaultMutableTreeNode node : nodes) {
			// Each of the three reports carries the region node, whose user object is "stairs".
			assertEquals("stairs", node.getUserObject());
		}
	}

	/** Finds the first component of the type (with the text, for buttons) in the panel. */
	private static <C extends Component> C find(Component c, Class<C> type, String text) {
		// The cast to AbstractButton happens only when a text is given, so a text may be passed
		// only when looking for a button type.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				C found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Searches the components depth-first, parent before children, and returns null when
		// nothing matches.
		return null;
	}
}
