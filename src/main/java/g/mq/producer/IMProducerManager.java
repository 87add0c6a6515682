/*
 * Builds small fixed-shape JSON notices and hands them to the inherited send as MSG_P2P messages
 * with MIME_JSON to an explicit target set. Each notice holds only a numeric type code and the
 * belong value, so the shared send checks the ticket and targets.
 */
package g.mq.producer;

import g.pusher.chat.protocol.Messages;

import java.util.Set;

public class IMProducerManager extends ProducerManager implements IIMProducerManager {
    
    public void sendReportMsg(String ticket, Set<String> targets, String belong) {
        // A blank or null belong is rejected here with NullPointerException before anything is
        // built, so belong "g1" yields {"type":6,"belong":"g1"}.
        if (belong == null || belong.trim().isEmpty())
            throw new NullPointerException("belong is null");
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"type\":").append(6).append(",");
        buffer.append("\"belong\":").append("\"").append(belong).append("\"");
        buffer.append("}");
        
        this.send(Messages.Type.MSG_P2P, null, Messages.Mime.MIME_JSON, ticket, targets, 
                buffer.toString(), null, null, null);
    }

    /**
     * Unlike sendReportMsg, belong is not checked here, so only send's checks on ticket, content
     * and targets apply; the type code is 7.
     */
    public void sendMonitorMsg(String ticket, Set<String> targets, String belong) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"type\":").append(7).append(",");
        buffer.append("\"belong\":").append("\"").append(belong).append("\"");
        buffer.append("}");
        
        this.send(Messages.Type.MSG_P2P, null, Messages.Mime.MIME_JSON, ticket, targets, 
                buffer.toString(), null, null, null);
    }
}
