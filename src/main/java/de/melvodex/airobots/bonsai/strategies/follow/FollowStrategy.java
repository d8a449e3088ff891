/*
 * Follow behaviour with a setup call and two execute steps, one of which takes a person id.
 */
package de.melvodex.airobots.bonsai.strategies.follow;

import java.io.IOException;

public interface FollowStrategy {

    void init();
    
    void execute() throws IOException;

    void execute(int personId) throws IOException;

}
