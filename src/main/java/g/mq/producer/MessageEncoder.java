/*
 * Serializes protocol Request messages to bytes for the Kafka producer.
 */
package g.mq.producer;

import g.pusher.chat.protocol.Messages;

import kafka.serializer.Encoder;
import kafka.utils.VerifiableProperties;

import org.apache.log4j.Logger;

public class MessageEncoder implements Encoder<Messages.Request> {
    
    public static final Logger logger = Logger.getLogger(MessageEncoder.class);

    /**
     * Takes the Kafka properties as its only argument and ignores them.
     */
    public MessageEncoder(VerifiableProperties props) {
        super();
    }

    @Override
    public byte[] toBytes(Messages.Request msg) {
        if(msg == null) {
            return null;
        } else {
            // A null message yields null.
            return msg.toByteArray();
        }
    }

}
