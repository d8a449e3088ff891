/*
 * Shows map annotations as a Swing tree and reports button actions on the selected node to
 * registered listeners. addAnnotation appends one subtree per area below a shared root, and
 * clearTree replaces that root. Each change builds a new JTree and puts it in the scroll pane, so
 * the tree that actionPerformed reads is always the latest one. The three buttons send their
 * action command and the selected non-root node to every listener.
 */
package de.melvodex.airobots.bonsai.util.slam;

import de.melvodex.airobots.bonsai.util.helper.annotation.MapArea;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapPoint;
import de.melvodex.airobots.bonsai.util.helper.annotation.MapRegion;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class AnnotationDataTreePanel extends JPanel implements
		ActionListener {

	/**
	 * A JButton's action command defaults to its text, so one of these strings arrives in
	 * actionPerformed as the event passed to listeners.
	 */
	public static final String REMOVE2 = "remove";
	public static final String EDIT2 = "edit";
	public static final String DRIVE2 = "drive";
	
	private static final long serialVersionUID = 2675588142637432104L;
	
	private JTree annotationTree;
	private DefaultMutableTreeNode rootNode;
	private JScrollPane scrollPane;
	
	/**
	 * Kept in registration order; a listener added twice is called twice.
	 */
	private List<AnnotationChangeListener> listeners = new ArrayList<AnnotationChangeListener>();

	public interface AnnotationChangeListener {
		public void annotationChange(String event, DefaultMutableTreeNode node);
	}
	
	public AnnotationDataTreePanel() {
		super();
		this.setLayout(new BorderLayout());
		this.scrollPane = new JScrollPane();
		this.add(scrollPane, BorderLayout.CENTER);
		this.rootNode = new DefaultMutableTreeNode("Annotation");;
		this.annotationTree = new JTree(rootNode);
		this.scrollPane.setViewportView(annotationTree);
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));

		JButton remove = new JButton(REMOVE2);
		remove.addActionListener(this);
		buttonPanel.add(remove);

		JButton edit = new JButton(EDIT2);
		edit.addActionListener(this);
		buttonPanel.add(edit);
		
		JButton drive = new JButton(DRIVE2);
		drive.addActionListener(this);
		buttonPanel.add(drive);
		
		this.add(buttonPanel, BorderLayout.SOUTH);
		
		
	}
	
	
	
	
	
	/**
	 * The area node is labelled by its type, and each region child by its label. A region's view
	 * point comes first as "VIEW_POINT x y", then its points as "POINT x y". Rebuilding the JTree
	 * makes the new nodes visible and drops any current selection.
	 */
	public void addAnnotation(MapArea area) {
		DefaultMutableTreeNode areaNode = new DefaultMutableTreeNode(area.getType());
		
		for(MapRegion region : area.getRegions()) {
			DefaultMutableTreeNode regionNode = new DefaultMutableTreeNode(region.getLabel());
			
			if(region.getViewPoint() != null) {
				DefaultMutableTreeNode pointNode = new DefaultMutableTreeNode("VIEW_POINT " + region.getViewPoint().getX() + " " + region.getViewPoint().getY());
				regionNode.add(pointNode);
			}
			
			for(MapPoint point : region.getPoints()) {
				DefaultMutableTreeNode pointNode = new DefaultMutableTreeNode("POINT " + point.getX() + " " + point.getY());
				regionNode.add(pointNode);
			}
			areaNode.add(regionNode);
		}
		this.rootNode.add(areaNode);
		this.annotationTree = new JTree(rootNode);
		this.scrollPane.setViewportView(annotationTree);
	}





	public void addListener(AnnotationChangeListener listener) {
		this.listeners .add(listener);
	}
	
	public void removeListener(AnnotationChangeListener listener) {
		this.listeners.remove(listener);
	}
	
	public void notifyAnnotationListeners(String event, DefaultMutableTreeNode node) {
		for (AnnotationChangeListener l : this.listeners) {
			l.annotationChange(event, node);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String event = e.getActionCommand();
		TreePath selectionPath = this.annotationTree.getSelectionPath();
		// Nothing selected, nothing to act on.
		if (selectionPath == null)
			return;
		// Area, region and point nodes all pass this check, so listeners must tell them apart.
		DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
		if (currentNode.isRoot())
			return;

		this.notifyAnnotationListeners(event, currentNode);
	}
	
	
	/**
	 * Later addAnnotation calls attach to this new root, so the old areas vanish all at once.
	 */
	public void clearTree() {
		this.rootNode = new DefaultMutableTreeNode("Annotation");
		this.annotationTree = new JTree(rootNode);
		this.scrollPane.setViewportView(annotationTree);
	}
}
