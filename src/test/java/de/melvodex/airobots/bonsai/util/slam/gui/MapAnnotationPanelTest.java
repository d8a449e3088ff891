package de.melvodex.airobots.bonsai.util.slam.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.melvodex.airobots.bonsai.core.BonsaiManager;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.core.configuration.XmlConfigurationParser;
import de.melvodex.airobots.bonsai.util.DataConverter;
import de.melvodex.airobots.bonsai.util.Pair;
import de.melvodex.airobots.btl.data.BinarySlamMapData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import net.sf.xcf.Publisher;
import net.sf.xcf.XcfManager;
import net.sf.xcf.transport.Attachment;
import net.sf.xcf.transport.XOPData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A click on the panel gives listeners the world coordinates of the clicked cell. The map comes
 * through BonsaiManager and XcfFactory from a publisher of the XCF stand-in. Run under Xvfb.
 */
public class MapAnnotationPanelTest {

	private static final String PUBLISHER = "test.mapAnnotationPanel.slam";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final XcfManager xcf = XcfManager.createXcfManager();

	@After
	public void tearDown() {
		xcf.withdraw(PUBLISHER);
	}

	@Test
	public void clickGivesWorldCoordinatesOfCell() throws Exception {
		Publisher publisher = xcf.createPublisher(PUBLISHER);
		File configuration = folder.newFile("bonsai.xml");
		Files.writeString(configuration.toPath(), "<bonsai><factory class='de.melvodex.airobots.bonsai.xcf.XcfFactory'/>"
				+ "<sensor key='slam' factory='de.melvodex.airobots.bonsai.xcf.XcfFactory'"
				+ " class='de.melvodex.airobots.bonsai.xcf.sensors.XcfBinarySlamSensor'"
				+ " dataType='de.melvodex.airobots.btl.data.BinarySlamMapData'>"
				+ "<option name='publisherName' value='" + PUBLISHER + "'/></sensor></bonsai>");
		BonsaiManager manager = BonsaiManager.getInstance();
		manager.setParser(new XmlConfigurationParser());
		manager.configure(configuration.getPath());
		Sensor<BinarySlamMapData> sensor = manager.createSensor("slam", BinarySlamMapData.class);

		// 20 x 10 cells of 0.5 m, world (0, 0) in cell (5, 2), shown 10 pixels per cell
		BinarySlamMapData map = new BinarySlamMapData(0, 0, 0, "map", 20, 10, 0.5, 5, 2);
		XOPData data = new XOPData(map.toDocument());
		data.addAttachment("map", new Attachment(DataConverter.toByteArray(new float[200])));
		publisher.send(data);
		AtomicReference<MapAnnotationPanel> panel = new AtomicReference<MapAnnotationPanel>();
		AtomicReference<Pair<Double>> clicked = new AtomicReference<Pair<Double>>();
		SwingUtilities.invokeAndWait(() -> {
			panel.set(new MapAnnotationPanel(sensor, 50));
			panel.get().setSize(200, 100);
			panel.get().addWorldClickListener((world, event) -> clicked.set(world));
		});

		// Pixel (73, 25) lies in column 7 and, rows counted from the bottom, row 7.
		MapPanelTest.clickUntilHeard(panel.get(), 73, 25, clicked);
		assertNotNull(clicked.get());
		assertEquals(1.0, clicked.get().getFirst(), 1e-9);
		assertEquals(2.5, clicked.get().getSecond(), 1e-9);

		// later fetches find no new map: the panel keeps painting the one it has
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> panel.get().paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).createGraphics()));
	}
}
