/*
 * Reads an XML configuration with XOM into sets of configured factories, sensors and actuators.
 * parseFile builds the document, dispatches each child of the root element by its local name, and
 * fills fresh sets through readCommon, attribute and options. Only when every element has been
 * read does it swap the new sets in under the lock. A failure leaves the earlier sets in place.
 * Until a parse succeeds, the getters return empty sets.
 */
package de.melvodex.airobots.bonsai.core.configuration;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

import org.apache.log4j.Logger;

/**
 * The default parser: reads an XML configuration file (the format is shown in the README).
 * The root element holds {@code factory}, {@code sensor} and {@code actuator} elements:
 * <pre>
 * &lt;factory class="..."/&gt;
 * &lt;sensor key="..." class="..." dataType="..." factory="..."&gt;&lt;option name="..." value="..."/&gt;&lt;/sensor&gt;
 * &lt;actuator key="..." class="..." interface="..." factory="..."&gt;&lt;option .../&gt;&lt;/actuator&gt;
 * </pre>
 * Each may hold {@code option} elements.
 */
public class XmlConfigurationParser extends ConfigurationParser {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Guards the swap of the three set fields. Each getter returns the field's set itself, so
	 * callers and later parses share that object.
	 */
	private Object configurationLock = new Object();
	private Set<ConfiguredCoreObjectFactory> factories = new HashSet<ConfiguredCoreObjectFactory>();
	private Set<ConfiguredSensor> sensors = new HashSet<ConfiguredSensor>();
	private Set<ConfiguredActuator> actuators = new HashSet<ConfiguredActuator>();

	@Override
	public void parseFile(URI configurationUrl) throws IOException, ParseException {
		logger.info("Reading configuration " + configurationUrl);
		Document document;
		try {
			// XOM reads the URI string as a system ID. I/O failures pass out as IOException;
			// malformed XML becomes a ParseException.
			document = new Builder().build(configurationUrl.toString());
		} catch (ParsingException e) {
			throw new ParseException("Configuration " + configurationUrl + " is no well-formed XML", e);
		}
		Set<ConfiguredCoreObjectFactory> newFactories = new HashSet<ConfiguredCoreObjectFactory>();
		Set<ConfiguredSensor> newSensors = new HashSet<ConfiguredSensor>();
		Set<ConfiguredActuator> newActuators = new HashSet<ConfiguredActuator>();
		Elements elements = document.getRootElement().getChildElements();
		// Only element children of the root are visited, so text and comments between them are
		// skipped. The root's own name is not checked.
		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);
			switch (element.getLocalName()) {
			case "factory":
				ConfiguredCoreObjectFactory factory = new ConfiguredCoreObjectFactory();
				factory.setFactoryClassName(attribute(element, "class"));
				factory.setFactroyOptions(options(element));
				// The class adds to the set by object identity, so two factory elements with the
				// same class attribute both stay.
				newFactories.add(factory);
				break;
			case "sensor":
				ConfiguredSensor sensor = readCommon(new ConfiguredSensor(), element);
				sensor.setSensorClassName(attribute(element, "class"));
				sensor.setDataType(attribute(element, "dataType"));
				newSensors.add(sensor);
				break;
			case "actuator":
				ConfiguredActuator actuator = readCommon(new ConfiguredActuator(), element);
				actuator.setActuatorClassName(attribute(element, "class"));
				actuator.setInterfaceClassName(attribute(element, "interface"));
				newActuators.add(actuator);
				break;
			// Any other element name aborts the whole parse before the swap below, keeping the
			// previous configuration.
			default:
				throw new ParseException("Unknown element <" + element.getLocalName() + "> in "
						+ configurationUrl);
			}
		}
		synchronized (configurationLock) {
			factories = newFactories;
			sensors = newSensors;
			actuators = newActuators;
		}
	}

	/** Reads the key, factory and options of a sensor or actuator element into the given object. */
	private static <T extends ConfiguredCoreObject> T readCommon(T configured, Element element)
			throws ParseException {
		configured.setKey(attribute(element, "key"));
		configured.setFactoryClassName(attribute(element, "factory"));
		configured.setOptions(options(element));
		return configured;
	}

	private static String attribute(Element element, String name) throws ParseException {
		String value = element.getAttributeValue(name);
		// Only an absent attribute fails. An empty value such as key="" is accepted here.
		if (value == null) {
			throw new ParseException("Attribute '" + name + "' missing in <" + element.getLocalName()
					+ "> " + element.toXML());
		}
		return value;
	}

	private static Map<String, String> options(Element element) throws ParseException {
		Map<String, String> options = new HashMap<String, String>();
		Elements optionElements = element.getChildElements("option");
		for (int i = 0; i < optionElements.size(); i++) {
			// Both name and value are required. With two options named "port", the later one
			// overwrites the earlier one in the map.
			options.put(attribute(optionElements.get(i), "name"), attribute(optionElements.get(i), "value"));
		}
		return options;
	}

	@Override
	public Set<ConfiguredActuator> getConfiguredActuators() {
		synchronized (configurationLock) {
			return actuators;
		}
	}

	@Override
	public Set<ConfiguredCoreObjectFactory> getConfiguredFactories() {
		synchronized (configurationLock) {
			return factories;
		}
	}

	@Override
	public Set<ConfiguredSensor> getConfiguredSensors() {
		synchronized (configurationLock) {
			return sensors;
		}
	}
}
