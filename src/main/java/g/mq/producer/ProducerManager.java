/*
 * Every outgoing message ends up in the full send. It checks the arguments, builds a protobuf
 * Request from a head (type, ticket, targets and optional fields) and a body (content), and
 * publishes it to one topic through a single Kafka producer. That producer is static, so every
 * instance of this class and its subclasses shares it. The convenience methods only shape targets
 * and content, and the friend and group verify methods all route through sendVerifyMsg. Both the
 * producer and the topic are set up once, when the class loads.
 */
package g.mq.producer;

import g.mq.producer.constants.Constants;
import g.mq.producer.init.ConfigInit;
import g.pusher.chat.protocol.Messages;

import java.util.HashSet;
import java.util.Set;

import kafka.javaapi.producer.Producer;
import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;

import org.apache.log4j.Logger;

public class ProducerManager implements IProducerManager {
    
    Logger logger = Logger.getLogger(ProducerManager.class);
    
    /**
     * Static and shared: closing it through any instance's shutdown affects every manager in the
     * process.
     */
    private static Producer<String, Messages.Request> producer = null;
    private static String commonTopic;
    
    static {
        // ConfigInit is constructed before Constants.container is read, and that container serves
        // both as the producer configuration and as the source of the common.topic key.
        new ConfigInit();
        ProducerConfig pc = new ProducerConfig(Constants.container);
        producer = new Producer<String, Messages.Request>(pc);
        
        commonTopic = Constants.container.getProperty("common.topic");
        System.out.println(commonTopic);
    }
    
    /**
     * 消息广播
     */
    public final void sendBroadcastMsg(Messages.Mime mime, String ticket, String content) {
        // Broadcasts still carry the single target "0", although send would accept none for this
        // type.
        Set<String> targets = new HashSet<String>();
        targets.add("0");
        
        this.send(Messages.Type.MSG_BROADCAST, null, mime, ticket, targets, 
                content, null, null, null);
    }

    /**
     * 多人聊天
     */
    public final void sendMulitiChatP2PMsg(Messages.Mime mime, String ticket, Set<String> targets, String content) {
        this.send(Messages.Type.CHAT_P2P, null, mime, ticket, targets, 
                content, null, null, null);
    }
    
    /**
     * 一对一聊天
     */
    public final void sendChatP2PMsg(Messages.Mime mime, String ticket, String target, String content) {
        // Same null-target handling as a direct call to send: no set is built, so send rejects the
        // message.
        Set<String> targets = null;
        if (target != null) {
            targets = new HashSet<String>();
            targets.add(target);
        }
        
        this.send(Messages.Type.CHAT_P2P, null, mime, ticket, targets, 
                content, null, null, null);
    }
    
    /**
     * Each single-target verify method wraps its target in a one-element set and passes a
     * VerifyType action; accept variants send no remarks.
     */
    public final void sendFriendVerifyApplyMsg(String ticket, String target, String remarks) {
        Set<String> targets = new HashSet<String>();
        targets.add(target);
        sendVerifyMsg(Messages.ContentType.MSG_FRIEND_VERIFY, VerifyType.APPLY, ticket, targets, remarks);
    }
    
    public final void sendFriendVerifyAcceptMsg(String ticket, String target) {
        Set<String> targets = new HashSet<String>();
        targets.add(target);
        sendVerifyMsg(Messages.ContentType.MSG_FRIEND_VERIFY, VerifyType.ACCEPT, ticket, targets, null);
    }
    
    public final void sendFriendVerifyRefusedMsg(String ticket, String target, String remarks) {
        Set<String> targets = new HashSet<String>();
        targets.add(target);
        sendVerifyMsg(Messages.ContentType.MSG_FRIEND_VERIFY, VerifyType.REFUSED, ticket, targets, remarks);
    }
    
    public final void sendGroupVerifyApplyMsg(String ticket, Set<String> targets, String remarks) {
        sendVerifyMsg(Messages.ContentType.MSG_GROUP_VERFIY, VerifyType.APPLY, ticket, targets, remarks);
    }
    
    public final void sendGroupVerifyAcceptMsg(String ticket, String target) {
        Set<String> targets = new HashSet<String>();
        targets.add(target);
        sendVerifyMsg(Messages.ContentType.MSG_GROUP_VERFIY, VerifyType.ACCEPT, ticket, targets, null);
    }
    
    public final void sendGroupVerifyRefusedMsg(String ticket, String target, String remarks) {
        Set<String> targets = new HashSet<String>();
        targets.add(target);
        sendVerifyMsg(Messages.ContentType.MSG_GROUP_VERFIY, VerifyType.REFUSED, ticket, targets, remarks);
    }
    
    /**
     * Builds {"type":<content type number>,"action":<0, 1 or -1>} and adds escaped remarks only
     * when not null. A friend apply with remarks "hi" gives action 0 and "remarks":"hi", sent as
     * MSG_P2P with MIME_JSON.
     */
    private final void sendVerifyMsg(Messages.ContentType contentType, VerifyType action, String ticket, Set<String> targets, String remarks) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"type\"").append(":").append(contentType.getNumber()).append(",");
        buffer.append("\"action\"").append(":").append(action.getValue());
        if (remarks != null)
            buffer.append(",").append("\"remarks\"").append(":").append("\"").append(escapeJson(remarks)).append("\"");
        buffer.append("}");
        
        this.send(Messages.Type.MSG_P2P, null, Messages.Mime.MIME_JSON, ticket, targets, 
                buffer.toString(), null, null, null);
    }
    
    /**
     * 用户文本放入 JSON 字符串前转义引号、反斜杠和控制字符
     */
    static String escapeJson(String text) {
        if (text == null)
            return null;
        StringBuffer buffer = new StringBuffer();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                buffer.append('\\').append(c);
            else if (c < 0x20)
                buffer.append(String.format("\\u%04x", (int) c));
            else
                buffer.append(c);
        }
        return buffer.toString();
    }
    
    /**
     * 发送消息
     */
    public final void send(Messages.Type type, Integer cmd, Messages.Mime mime, String ticket, Set<String> targets, String content, Integer encode, Integer encrypt, Integer compress) {
        // Blank ticket or content fails like null, each with NullPointerException. Every type
        // except MSG_BROADCAST also needs a non-empty target set.
        if (type == null)
            throw new NullPointerException("type is null");
        if (ticket == null || ticket.trim().isEmpty())
            throw new NullPointerException("ticket is null");
        if (content == null || content.trim().isEmpty())
            throw new NullPointerException("content is null");
        // 除广播外都必须有目标
        if (type.getNumber() != Messages.Type.MSG_BROADCAST_VALUE) {
            if (targets == null || targets.isEmpty())
                throw new NullPointerException("target is null");
        }
        
        // cmd, mime, encode, encrypt and compress are set on the head only when supplied, so
        // passing null leaves them at the protobuf default.
        Messages.Request.Head.Builder hb = Messages.Request.Head.newBuilder()
        .setType(type.getNumber());
        if (cmd != null)
            hb.setCmd(cmd);
        if (mime != null)
            hb.setMime(mime.getNumber());
        hb.setTicket(ticket);
        if (targets != null)
            hb.addAllTarget(targets);
        if (encode != null)
            hb.setEncode(encode);
        if (encrypt != null)
            hb.setEncrypt(encrypt);
        if (compress != null)
            hb.setCompress(compress);
        
        Messages.Request.Body.Builder bb = Messages.Request.Body.newBuilder()
        .setContent(content);
        
        System.out.println("r:" + Messages.Request.newBuilder().setHead(hb).setBody(bb).build());
        
        // No key is given, so the message goes to commonTopic with only the built Request as its
        // value.
        KeyedMessage<String, Messages.Request> data = 
            new KeyedMessage<String, Messages.Request>(commonTopic, Messages.Request.newBuilder().setHead(hb).setBody(bb).build());
            logger.info("||msg type:" + hb.getType() + ", topic:" + commonTopic + ", target:" + hb.getTargetList());
        producer.send(data);
        
        logger.info("||msg has sended.");
    }
    
    /**
     * Publishes a prebuilt Request as is, skipping every argument check the full send performs.
     */
    public void send(Messages.Request r) {
        KeyedMessage<String, Messages.Request> data = new KeyedMessage<String, Messages.Request>(commonTopic, r);
        producer.send(data);
    }
    
    public void shutdown() {
        producer.close();
    }
    
    /**
     * Action codes written into verify messages: APPLY 0, ACCEPT 1, REFUSED -1.
     */
    private static enum VerifyType {
        APPLY(0), ACCEPT(1), REFUSED(-1);
        
        private int value;
        
        private VerifyType(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return this.value;
        }
    }
}
