package de.melvodex.airobots.bonsai.strategies.follow;

import de.melvodex.airobots.bonsai.actuators.NavigationActuator;
import de.melvodex.airobots.bonsai.actuators.SpeechActuator;
import de.melvodex.airobots.bonsai.core.BonsaiManager;
import de.melvodex.airobots.bonsai.core.Sensor;
import de.melvodex.airobots.bonsai.sensors.data.PersonList;
import de.melvodex.airobots.bonsai.util.CoordinateSystemConverter;
import de.melvodex.airobots.bonsai.util.helper.GoalReachedWaiter;
import de.melvodex.airobots.btl.data.GlobalPlannerStateChange;
import de.melvodex.airobots.btl.data.NavigationGoalData;
import de.melvodex.airobots.btl.data.PersonData;
import de.melvodex.airobots.btl.data.PositionData;
import de.melvodex.airobots.btl.data.SpeedData;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Each execute call is one step: it reads the persons once, picks or re-finds one, and sets at
 * most one goal towards them.
 */
public class SimpleFollowStrategy implements FollowStrategy {

    private Logger logger = Logger.getLogger(SimpleFollowStrategy.class);
    
    /* Constants */
    // Distances are given in millimeters.
    private static final double MAX_PERCEPTION_AGE = 2000.0;
    // Above this distance to the person a goal towards the person is set.
    private static final double DISTANCE_THRESHOLD_STOP = 1000.0;
    // Maximum distance to follow a person. Persons further away are not followed.
    private static final double DISTANCE_THRESHOLD_MOVE = 3000.0;
    // If the distance to the person is less than DISTANCE_THRESHOLD_TURN millimeters, the angle to the person is set as goal
    // parameter and the robot turns in this direction, but does not move further in this direction.
    private static final double DISTANCE_THRESHOLD_TURN = 1000.0;
    private static final double DISTANCE_THRESHOLD_START_FOLLOWING = 3000.0;
    private static final double RESUME_MAX_DIST = 1900.0;
    // Next constants define tolerance of position goals
    private static final double COORDINATE_TOLERANCE = 0.5;
    private static final double YAW_TOLERANCE = 0.9424777960769379;
    /**
     * Maximum length of lastKnownPositions; when it is full, the oldest goal is dropped first.
     */
    private static final int QUEUE_LENGTH = 10;
    
    /* Attributes */
    // if personFollowId != -1, we are currently following a person
    private int personFollowId = -1;
    /**
     * Counts failed searches and is reset by follow(). "There you are" is only spoken once it
     * exceeds 5.
     */
    private int noPersonCounter = 0;
    // The last goals set towards the person, used to search for the person previously followed
    private LinkedList<NavigationGoalData> lastKnownPositions = new LinkedList<NavigationGoalData>();
    /**
     * Nothing in this class sets it back to true, so the lost message is spoken at most once per
     * instance.
     */
    private volatile boolean firstTimeLost = true;
    
    
    /* Sensors and Actuators */
    Sensor<PersonList> personSensor;
    Sensor<PositionData> posSensor;
    Sensor<SpeedData> speedSensor;
    SpeechActuator speechActuator;
    NavigationActuator navActuator;
    Sensor<GlobalPlannerStateChange> gplanChangeSensor;

    /**
     * Constructor for a simple geometric follow strategy
     */
    public SimpleFollowStrategy() {
        personSensor = BonsaiManager.getInstance().createSensor("PersonSensor", PersonList.class);
        speechActuator = BonsaiManager.getInstance().createActuator("SpeechActuator", SpeechActuator.class);
        posSensor = BonsaiManager.getInstance().createSensor("PositionSensor", PositionData.class);
        navActuator = BonsaiManager.getInstance().createActuator("NavigationActuator", NavigationActuator.class);
        speedSensor = BonsaiManager.getInstance().createSensor("SpeedSensor", SpeedData.class);
        gplanChangeSensor = BonsaiManager.getInstance().createSensor("GlobalPlannerStateChangeSensor", GlobalPlannerStateChange.class);
    }
    
    @Override
    public void init() {
        // Only the id and the trail are reset; noPersonCounter and firstTimeLost keep their
        // values.
        personFollowId = -1;
        lastKnownPositions.clear();

    }

    @Override
    public void execute() throws IOException {
        
        
        logger.debug("check for person");
        
        PersonList personList = null;
        try {
            personList = personSensor.readLast();
        } catch (InterruptedException e1) {
            // An interrupted read ends this step without setting any goal.
            logger.fatal(e1.getMessage());
            // fail
            return;
        }
        PersonData personFollow = null;
        
        // -1 means no person is selected. searchKnownPerson sets it back to -1 whenever the
        // followed id is not seen directly.
        if (personFollowId == -1) {
            // start a new interaction with a person
            personFollow = searchNewPerson(personList);
        } else {
            // track person in follow mode
            personFollow = searchKnownPerson(personList);
            
        }       
        if (personFollow != null) {
            follow(personFollow);
        }
    }
    
    @Override
    public void execute(int personId) throws IOException {
        logger.debug("check for person with id " + personId);
        
        PersonList personList = null;
        try {
            personList = personSensor.readLast();
            logger.debug("personList " + personList);
        } catch (InterruptedException e1) {
            logger.fatal(e1.getMessage());
            // fail
            return;
        }
        
        // Overrides any current selection. If this id is not in the list, it is cleared again by
        // searchKnownPerson.
        personFollowId = personId;
        PersonData personFollow = searchKnownPerson(personList);
        logger.debug("person Follow " + personFollow);
        if (personFollow != null) {
            follow(personFollow);
        }
        
    }

    /**
     * Selects the nearest person within the follow distance as the new person to follow.
     * 
     * @param personList the currently perceived persons
     * @return the selected person or null if none was found
     * @throws IOException
     */
    private PersonData searchNewPerson(PersonList personList) throws IOException {
        PersonData personFollow = null;
        double minDist = Double.MAX_VALUE;
        // Strict less-than, so on equal distances the person added first to the list wins.
        for (PersonData p : personList) {
            boolean isNear = p.getDistance() <= DISTANCE_THRESHOLD_MOVE;
            // Only rejects negative ids; there is no upper bound here, unlike the fallback in
            // searchKnownPerson.
            boolean isSmallId = p.getId() >= 0; 
            if (p.getDistance() < minDist && isNear && isSmallId) {
                minDist = p.getDistance();
                personFollow = p;
            }
        }
        
        if (personFollow != null) {
            // Match found
            // Set follow person id to be the id of the previously return
            // object
            
            personFollowId = personFollow.getId();
            logger.debug("Following person [" + personFollowId + "]");
            
        } else {
            
            // The trail is only non-empty after a person has been followed with a move goal, so a
            // fresh start stays silent.
            if (firstTimeLost && !lastKnownPositions.isEmpty()) {
                speechActuator.say("I think I have lost you!", true);
                firstTimeLost = false;
            }
            logger.debug("No person detected");
            noPersonCounter++;
        }
        return personFollow;
    }
    
    /**
     * Looks for the person currently followed. If the person is lost, the robot drives to the
     * nearest last known position and searches again.
     * 
     * @param personList the currently perceived persons, read from the sensor if null
     * @return the person to follow or null if none was found
     * @throws IOException
     */
    private PersonData searchKnownPerson(PersonList personList) throws IOException {
        PersonData personFollow;
        if (personList == null) {
            try {
                personList = personSensor.readLast();
                logger.debug(personList);
            } catch (InterruptedException e1) {
                logger.warn(e1);
            }
        }
        personFollow = personList.getPersonById(personFollowId);
        logger.info("personData " + personFollow);
        
        String list = "";
        for (PersonData d: personList) {
            list += " "+d.getId();
        }
        logger.info("following person "+personFollow+". Found IDs in scan:"+list);
        
        
        if (personFollow == null) {
            // lost track of person
            // try to find person by going to possible position
            try {
                PositionData currentPosition = posSensor.readLast();
                double minDist2 = Double.MAX_VALUE;
                int nearestId = -1;
                
                // Picks the trail goal nearest to the robot. indexOf returns the first equal
                // element, which is fine for at most QUEUE_LENGTH entries.
                for (NavigationGoalData d : lastKnownPositions) {
                    double dist = Math.hypot(currentPosition.getX() - d.getX(), currentPosition.getY() - d.getY());
                    if (dist < minDist2) {
                        minDist2 = dist;
                        nearestId = lastKnownPositions.indexOf(d);
                    }
                }
                // Spoken before the lookup, so it is also heard when the trail is empty.
                speechActuator.say("Oh, please wait.");
                // With an empty trail nearestId is still -1. get then throws
                // IndexOutOfBoundsException, which is caught below and skips driving.
                NavigationGoalData lastKnownPosition = lastKnownPositions.get(nearestId);
                
                if (lastKnownPosition != null) {
                    lastKnownPosition.setCoordinateTolerance(COORDINATE_TOLERANCE);
                    lastKnownPosition.setYawTolerance(YAW_TOLERANCE);
                    
                    GoalReachedWaiter waiter = new GoalReachedWaiter(posSensor, speedSensor, gplanChangeSensor, navActuator, 800L, 20);
                    navActuator.setGoal(lastKnownPosition);
                    // Blocks until the waiter reports a status. Every outcome falls through to the
                    // re-check below.
                    GoalReachedWaiter.ReachStatus goalReached = waiter.waitForReachingGoal(lastKnownPosition, 10000L);
                    
                    if (goalReached == GoalReachedWaiter.ReachStatus.REACHED) {
                        logger.debug("last known position reached");
                    } else {
                        logger.warn("---> last known position not reached <--- (" + goalReached + ")");
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                logger.warn("Desired position id not available.");
                
            } catch (InterruptedException e) {
                logger.warn(e.getMessage());
            }
            
            try {
                // One-second pause between driving to the trail point and re-reading the persons.
                Thread.sleep(1000);
            } catch (InterruptedException interruptException) {
                logger.warn("Interrupted while waiting");
            }
            
            try {
                personList = personSensor.readLast();
                personFollow = personList.getPersonById(personFollowId);
            
            if (personList != null && personFollowId != -1 && personFollow != null) {
                logger.debug("get person " + personList);
                // Returning here skips the reset at the end, so the followed id is kept.
                return personFollow;
            } else {
                
                // search new person
                if (personList.size() != 0) {
                    double minDist = Double.MAX_VALUE;
                    // Fallback takes the nearest person with an id in [0, 1000), with no distance
                    // limit.
                    for (PersonData p : personList) {
                        boolean isSmallId = p.getId() < 1000 && p.getId() >= 0;
                        if (p.getDistance() < minDist && isSmallId) {
                            minDist = p.getDistance();
                            personFollow = p;
                        }
                    }
                    
                    // A replacement is only accepted after more than five failed searches.
                    // Otherwise it is dropped and the count grows.
                    if (personFollow != null && noPersonCounter > 5) {
                        speechActuator.say("There you are");
                    } else {
                        personFollow = null;
                        noPersonCounter++;
                    }
                }
            }
            } catch (IOException e) {
                logger.fatal(e.getMessage());
            } catch (InterruptedException e) {
                logger.fatal(e.getMessage());
            }
            // Cleared even when a replacement is returned. The replacement is followed this step,
            // but the next execute() starts again with searchNewPerson.
            personFollowId = -1;
        }
        return personFollow;
    }


    /**
     * Sets a navigation goal towards the given person or turns towards them if they are close.
     * 
     * @param personFollow the person to follow
     * @throws IOException
     */
    private void follow(PersonData personFollow) throws IOException {
        // Any successful follow step restarts the count that gates the "There you are" fallback.
        noPersonCounter = 0;
        logger.debug("Following Person: " + personFollow);
        double personAngle = personFollow.getAngle();
        double personDist = personFollow.getDistance();
        
        try {
            PositionData currentPosition = posSensor.readLast();
            logger.debug(currentPosition);
            
            // If the person is between the stop and move thresholds, a goal
            // towards the person is set.
            if (personDist < DISTANCE_THRESHOLD_MOVE && personDist > DISTANCE_THRESHOLD_STOP) {
                
                // Only strictly between 1000 and 3000 mm. Example: a person at 2500 mm gives (2500
                // - 1000) / 1000 = 1.5, a goal that stops 1000 mm short. At exactly 1000 mm or at
                // 3000 mm and beyond, no goal is set.
                NavigationGoalData personGoal = CoordinateSystemConverter.polar2NavigationGoalData(currentPosition, personAngle, (personDist - DISTANCE_THRESHOLD_STOP) / 1000);
                if (lastKnownPositions.size() >= QUEUE_LENGTH) {
                    // poll removes the head, which is the oldest goal, keeping the newest
                    // QUEUE_LENGTH goals.
                    lastKnownPositions.poll();
                }
                lastKnownPositions.add(personGoal);
                logger.debug("Moving: " + (personDist - DISTANCE_THRESHOLD_STOP) + "m" + "with angle: " + personAngle + " (Radiant)");
                // The trail holds this same object, so the stored goal also carries these
                // tolerances when it is reused for searching.
                personGoal.setCoordinateTolerance(COORDINATE_TOLERANCE);
                personGoal.setYawTolerance(YAW_TOLERANCE);

                navActuator.setGoal(personGoal);
            } else if (personDist < DISTANCE_THRESHOLD_STOP) { // If the distance to the person is less than
                // DISTANCE_THRESHOLD_STOP millimeters, the angle
                // to the person is set as goal parameter and the
                // robot turns in this direction, but does not move
                // further in this direction.
                
                NavigationGoalData personGoal = CoordinateSystemConverter.polar2NavigationGoalData(currentPosition, personAngle, 0);
                // Distance 0 keeps the robot in place and only changes its heading. Turn goals are
                // never added to the trail.
                logger.debug("Turning: " + personAngle + " (Radiant)");
                personGoal.setCoordinateTolerance(COORDINATE_TOLERANCE);
                personGoal.setYawTolerance(YAW_TOLERANCE);

                navActuator.setGoal(personGoal);
            }
        } catch (InterruptedException e) {
            // Without a position, no goal is set in this step.
            logger.fatal("Don't know where I am. " + e.getMessage());
        }  
    }

}
