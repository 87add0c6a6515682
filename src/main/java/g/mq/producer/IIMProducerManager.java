/*
 * Declares report and monitor sends addressed to a set of targets for one belong value.
 */
package g.mq.producer;

import java.util.Set;

public interface IIMProducerManager extends IProducerManager {
    
    public void sendReportMsg(String ticket, Set<String> targets, String belong);
    
    public void sendMonitorMsg(String ticket, Set<String> targets, String belong);
    
}
