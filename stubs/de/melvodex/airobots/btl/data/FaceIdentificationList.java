// Stand-in for the robot data types (de.melvodex.airobots.btl.data): the faces a face identification recognised.
package de.melvodex.airobots.btl.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

/**
 * The faces recognised in one image, each as a learnt id with a confidence. Written as
 * {@code <FACES>} holding one {@code <FACE id="" confidence=""/>} per face.
 */
public class FaceIdentificationList extends Type implements Iterable<FaceIdentificationList.Face>
{
	private static final String TAG = "FACES";
	private static final String FACE_TAG = "FACE";

	/**
	 * One recognised face.
	 */
	public static class Face
	{
		private final int id;
		private final double confidence;

		/**
		 * @param id the id the face was learnt under
		 * @param confidence how sure the identification is, from 0 to 1
		 */
		public Face(int id, double confidence)
		{
			this.id = id;
			this.confidence = confidence;
		}

		/**
		 * @return the id the face was learnt under
		 */
		public int getId()
		{
			return id;
		}

		/**
		 * @return how sure the identification is, from 0 to 1
		 */
		public double getConfidence()
		{
			return confidence;
		}
	}

	private List<Face> faces = new ArrayList<Face>();

	/**
	 * Creates an empty list.
	 */
	public FaceIdentificationList()
	{
	}

	/**
	 * Appends a face.
	 *
	 * @param face the recognised face
	 */
	public void add(Face face)
	{
		faces.add(face);
	}

	/**
	 * @return the faces in order
	 */
	@Override
	public Iterator<Face> iterator()
	{
		return faces.iterator();
	}

	@Override
	public void fillInto(Element e)
	{
		for (Face face : faces)
		{
			Element child = new Element(FACE_TAG);
			write(child, "id", face.getId());
			write(child, "confidence", face.getConfidence());
			e.appendChild(child);
		}
	}

	@Override
	protected void readFrom(Element e) throws ParsingException
	{
		Elements children = e.getChildElements(FACE_TAG);
		for (int i = 0; i < children.size(); i++)
		{
			faces.add(new Face(readInt(children.get(i), "id"), readDouble(children.get(i), "confidence")));
		}
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}
}
