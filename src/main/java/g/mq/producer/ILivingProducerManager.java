package g.mq.producer;

import g.pusher.chat.protocol.Messages;

import java.util.Set;

public interface ILivingProducerManager extends IProducerManager {
    
    /**
     * 发送评论
     * @param mime 
     * @param ticket
     * @param target
     * @param content
     * @param belong
     * @param x
     * @param y
     * @param address
     */
    public void sendCommentMsg(Messages.Mime mime, String ticket, String target, String content, String belong, Double x, Double y, String address);
    
    /**
     * 新闻消息广播, news 为 genNews* 方法生成的 JSON 片段, 不能为空
     */
    public void sendNewsesBroadcastMsg(String ticket, String news);
    
    /**
     * 定向发送新闻消息
     */
    public void sendNewsesMsg(String ticket, String news, Set<String> targets);
    
    public void genNewsHTMLMaterialProtocol(StringBuffer sb, String title, String icon, String intro, String url);
    
    public void genNewsITMaterialProtocol(StringBuffer sb, String title, String icon, String intro, String mid);
    
    public void genNewsTopicProtocol(StringBuffer sb, String title, String icon, String intro, String belong);
    
}
