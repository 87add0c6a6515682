/*
 * Adds topic-share notices and a comment variant that can carry a topic title to the news and
 * comment support it inherits. Both build JSON by hand and send it as MSG_P2P with MIME_JSON
 * through the shared send.
 */
package g.mq.producer;

import g.pusher.chat.protocol.Messages;

import java.util.HashSet;
import java.util.Set;

public class WZProducerManager extends LivingProducerManager {
    
    /**
     * 专题预览信息
     * @param ticket
     * @param target
     * @param belong
     * @param title
     */
    public void sendTopicShareMsg(String ticket, String target, 
            String belong, String title) {
        
        // A null target leaves targets null, so the set overload's send rejects it.
        Set<String> targets = null;
        if (target != null) {
            targets = new HashSet<String>();
            targets.add(target);
        }
        
        this.sendTopicShareMsg(ticket, targets, belong, title);
    }
    
    /**
     * 专题预览信息
     * @param ticket
     * @param targets
     * @param belong
     * @param title
     */
    public void sendTopicShareMsg(String ticket, Set<String> targets, 
            String belong, String title) {
        
        // Type code 8. Title is added only when non-blank, so belong "b" and title "T" give
        // {"type":8,"belong":"b","title":"T"}.
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"type\"").append(":").append(8).append(",");
        buffer.append("\"belong\"").append(":").append("\"").append(belong).append("\"");
        if (title != null && !title.trim().equals("")) {
            buffer.append(",\"title\"").append(":").append("\"").append(title).append("\"");
        }
        buffer.append("}");
        
        this.send(Messages.Type.MSG_P2P, null, Messages.Mime.MIME_JSON, ticket, targets, 
                buffer.toString(), null, null, null);
    }
    
    /**
     * 发送评论, 可附带专题标题
     * @param ticket
     * @param target
     * @param content
     * @param belong
     * @param title
     * @param x
     * @param y
     * @param address
     */
    public void sendCommentMsg(String ticket, String target, 
            String content, 
            String belong, String title, 
            Double x, Double y, String address) {
        // An overload, not an override, of the inherited comment method: mime is fixed to
        // MIME_JSON here. Content and location handling match the inherited version.
        Set<String> targets = null;
        if (target != null) {
            targets = new HashSet<String>();
            targets.add(target);
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"type\"").append(":").append(5).append(",");
        buffer.append("\"belong\"").append(":").append("\"").append(belong).append("\",");
        // The title entry ends with its own comma because the content entry always follows; belong
        // "b", title "T" and content "hi" give {"type":5,"belong":"b","title":"T","content":"hi"}.
        if (title != null && !title.trim().equals("")) {
            buffer.append("\"title\"").append(":").append("\"").append(title).append("\",");
        }
        if (x == null && y == null && (address == null || address.isEmpty())) {
            buffer.append("\"content\"").append(":").append("\"").append(escapeJson(content)).append("\"");
        } else {
            buffer.append("\"content\"").append(":").append("{").append("\"type\"").append(":").append(1)
            .append(", \"x\"").append(":").append(x)
            .append(", \"y\"").append(":").append(y)
            .append(", \"address\"").append(":").append("\"").append(address).append("\"")
            .append("}");
        }
        buffer.append("}");
        
        this.send(Messages.Type.MSG_P2P, null, Messages.Mime.MIME_JSON, ticket, targets, 
                buffer.toString(), null, null, null);
    }
}
