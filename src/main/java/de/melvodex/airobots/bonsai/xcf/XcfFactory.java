/*
 * Turns each sensor or actuator request into a connected XCF object in a fixed order.
 * configurationFor picks and builds a configuration, and the create method copies the key, the
 * data type or actuator class, and the options into it. The configuration then builds the
 * instance, and initializeAndManage connects it. The three reconnect managers are shared by every
 * created object and are only assigned in initialize, so initialize has to run before any create
 * call. Both initialize and initializeAndManage hold managersLock, so manager setup and connecting
 * objects never interleave across threads.
 */
package de.melvodex.airobots.bonsai.xcf;

import de.melvodex.airobots.bonsai.core.Actuator;
import de.melvodex.airobots.bonsai.core.CoreObjectFactory;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfActiveMemoryPersonSensor;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfBinarySlamSensor;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfBtlPublisherSensor;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfCameraActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfCameraSensor;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfCoreObject;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfEnterArenaAndLocalizeActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfFaceIdentificationSensor;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfHwaActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfIcewingChainSwitchActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfNavigationActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfOldCameraActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfPoseActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfPoseActuatorTobi;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfSceneActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfSceneGridMapSensor;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfSceneObjectSensor;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfSensor;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfSpeechActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfStateVisualizerActuator;
import de.melvodex.airobots.bonsai.xcf.configuration.ConfiguredXcfSwissRangerControl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.xcf.XcfManager;

import org.apache.log4j.Logger;

/**
 * Creates the XCF sensors and actuators. For each object it picks the first configuration class
 * below whose static isSuitableFor accepts it, lets it read the options, initializes the remote
 * servers, subscribers and active memories it names, creates the object and hands it to every
 * reconnect manager whose reconnectable interface it implements. Takes no options.
 */
public class XcfFactory implements CoreObjectFactory {

	/** The sensor configurations, asked in this order. */
	@SuppressWarnings("rawtypes")
	private static final List<Class<? extends ConfiguredXcfSensor>> SENSOR_CONFIGURATIONS = Arrays.asList(
			ConfiguredXcfActiveMemoryPersonSensor.class,
			ConfiguredXcfBinarySlamSensor.class,
			ConfiguredXcfBtlPublisherSensor.class,
			ConfiguredXcfCameraSensor.class,
			ConfiguredXcfFaceIdentificationSensor.class,
			ConfiguredXcfSceneGridMapSensor.class,
			ConfiguredXcfSceneObjectSensor.class);

	/** The actuator configurations, asked in this order. */
	private static final List<Class<? extends ConfiguredXcfActuator>> ACTUATOR_CONFIGURATIONS = Arrays.asList(
			ConfiguredXcfNavigationActuator.class,
			ConfiguredXcfOldCameraActuator.class,
			ConfiguredXcfPoseActuator.class,
			ConfiguredXcfSwissRangerControl.class,
			ConfiguredXcfCameraActuator.class,
			ConfiguredXcfEnterArenaAndLocalizeActuator.class,
			ConfiguredXcfHwaActuator.class,
			ConfiguredXcfIcewingChainSwitchActuator.class,
			ConfiguredXcfPoseActuatorTobi.class,
			ConfiguredXcfSceneActuator.class,
			ConfiguredXcfSpeechActuator.class,
			ConfiguredXcfStateVisualizerActuator.class);

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Serializes access to the three managers, both when initialize replaces them and when
	 * initializeAndManage uses them.
	 */
	private Object managersLock = new Object();
	private RemoteServerReconnectableManager remoteServerManager;
	private SubscriberReconnectableManager subscriberManager;
	private ActiveMemoryReconnectableManager activeMemoryManager;

	/**
	 * Creates the XCF manager and the reconnect managers for remote servers, subscribers and active
	 * memories.
	 *
	 * @param options not read: this factory takes no options
	 */
	@Override
	public void initialize(Map<String, String> options) {
		// Held so that a concurrent initializeAndManage sees either all three old managers or all
		// three new ones, never a mix; all three share one XcfManager.
		synchronized (managersLock) {
			XcfManager xcfManager = XcfManager.createXcfManager();
			remoteServerManager = new RemoteServerReconnectableManager(xcfManager);
			subscriberManager = new SubscriberReconnectableManager(xcfManager);
			activeMemoryManager = new ActiveMemoryReconnectableManager(xcfManager);
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Sensor<?> createSensor(SensorToConfigure sensor) throws CoreObjectCreationException {
		// The raw ConfiguredXcfSensor type follows from the raw classes in the list.
		// SensorToConfigure.class must be the exact declared parameter type of isSuitableFor,
		// because getMethod matches parameter types exactly.
		ConfiguredXcfSensor configured = configurationFor(SENSOR_CONFIGURATIONS, SensorToConfigure.class,
				sensor, sensor.getSensorClass());
		configured.setKey(sensor.getKey());
		configured.setDataType(sensor.getDataTypeClass());
		// Options are parsed only after the key and data type are set, and the instance is created
		// before any remote name is initialized.
		configured.parseOptions(sensor.getOptions());
		Sensor<?> instance = configured.createInstance();
		// If connecting fails here, the created instance is not returned; the caller only gets the
		// CoreObjectCreationException.
		initializeAndManage(configured, instance);
		return instance;
	}

	@Override
	public Actuator createActuator(ActuatorToConfigure actuator) throws CoreObjectCreationException {
		ConfiguredXcfActuator configured = configurationFor(ACTUATOR_CONFIGURATIONS,
				ActuatorToConfigure.class, actuator, actuator.getActuatorClass());
		configured.setKey(actuator.getKey());
		// Unlike sensors, actuators receive their own class instead of a data type.
		configured.setActuatorClass(actuator.getActuatorClass());
		configured.parseOptions(actuator.getOptions());
		Actuator instance = configured.createInstance();
		initializeAndManage(configured, instance);
		return instance;
	}

	/**
	 * Creates the first configuration whose static isSuitableFor(toConfigure) accepts it.
	 */
	private static <C> C configurationFor(List<Class<? extends C>> configurations, Class<?> toConfigureType,
			Object toConfigure, Class<?> objectClass) throws CoreObjectCreationException {
		// List order decides when several configurations accept the same object, because the first
		// match returns. For example, an actuator accepted by both ConfiguredXcfPoseActuator and
		// ConfiguredXcfPoseActuatorTobi gets the first, since it comes third in the list and the
		// other ninth.
		try {
			for (Class<? extends C> configuration : configurations) {
				// isSuitableFor is invoked as a static method with a null receiver. If a
				// configuration lacks that method or its method throws, the search ends with a
				// ReflectiveOperationException instead of moving on to the next class.
				if ((Boolean) configuration.getMethod("isSuitableFor", toConfigureType).invoke(null, toConfigure)) {
					// Needs a no-argument constructor; every call builds a fresh configuration, so
					// configurations are never shared between objects.
					return configuration.getDeclaredConstructor().newInstance();
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new CoreObjectCreationException("Cannot configure " + objectClass.getName(), e);
		}
		// Reached when no class in the list accepts the object, which includes an empty list.
		throw new CoreObjectCreationException("No XCF configuration for " + objectClass.getName());
	}

	/**
	 * Initializes the names the configuration asks for and hands the object to the managers.
	 */
	private void initializeAndManage(ConfiguredXcfCoreObject configured, Object instance)
			throws CoreObjectCreationException {
		logger.debug("Initializing and managing " + instance + " for key " + configured.getKey());
		synchronized (managersLock) {
			try {
				// Each name array is copied into a HashSet, so a name listed twice is initialized
				// once. All names are initialized before the instance is handed to any manager.
				remoteServerManager.initializeXcfTypes(
						new HashSet<String>(Arrays.asList(configured.getRemoteServersToInitialize())));
				subscriberManager.initializeXcfTypes(
						new HashSet<String>(Arrays.asList(configured.getSubscribersToInitialize())));
				activeMemoryManager.initializeXcfTypes(
						new HashSet<String>(Arrays.asList(configured.getActiveMemoriesToInitialize())));
				// An instance may implement several reconnectable interfaces and is then handed to
				// each matching manager in this order. For example, XcfHwaActuator goes to the
				// remote server manager and then to the active memory manager.
				if (instance instanceof RemoteServerReconnectable) {
					remoteServerManager.initializeAndManage((RemoteServerReconnectable) instance);
				}
				if (instance instanceof SubscriberReconnectable) {
					subscriberManager.initializeAndManage((SubscriberReconnectable) instance);
				}
				if (instance instanceof ActiveMemoryReconnectable) {
					activeMemoryManager.initializeAndManage((ActiveMemoryReconnectable) instance);
				}
			} catch (XcfTypeInitializationException e) {
				// Wraps the failure in a message naming the instance and the cause's message, and
				// keeps the cause.
				throw new CoreObjectCreationException("Cannot connect " + instance + ": " + e.getMessage(), e);
			}
		}
	}
}
