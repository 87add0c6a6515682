package g.mq.producer;

import g.pusher.chat.protocol.Messages;

import java.util.Set;

public interface IProducerManager {
    
    /**
     * 消息广播
     */
    public void sendBroadcastMsg(Messages.Mime mime, String ticket, String content); 
    
    /**
     * 多人聊天(群聊)
     */
    public void sendMulitiChatP2PMsg(Messages.Mime mime, String ticket, 
            Set<String> targets, String content);
    
    /**
     * 一对一聊天消息
     */
    public void sendChatP2PMsg(Messages.Mime mime, String ticket, String target, 
            String content);
    
    /**
     * 好友添加ME确认消息
     * @param ticket
     * @param target
     */
    public void sendFriendVerifyApplyMsg(String ticket, String target, String remarks);
    
    /**
     * 好友接收ME的添加确认消息
     * @param ticket
     * @param target
     */
    public void sendFriendVerifyAcceptMsg(String ticket, String target);
    
    /**
     * 好友拒绝ME的添加确认消息
     * @param ticket
     * @param target
     */
    public void sendFriendVerifyRefusedMsg(String ticket, String target, String remarks);
    
    /**
     * 群加人消息
     * @param ticket
     * @param targets 可以有复数
     */
    public void sendGroupVerifyApplyMsg(String ticket, Set<String> targets, String remarks);
    
    /**
     * 群接受ME的添加确认消息
     * @param ticket
     * @param target
     */
    public void sendGroupVerifyAcceptMsg(String ticket, String target);
    
    /**
     * 群拒绝ME的添加确认消息
     * @param ticket
     * @param target
     */
    public void sendGroupVerifyRefusedMsg(String ticket, String target, String remarks);
    
    /**
     * 必须参数:type, ticket, content
     */
    public void send(Messages.Type type, Integer cmd, Messages.Mime mime, 
            String ticket, Set<String> targets, String content, 
            Integer encode, Integer encrypt, Integer compress);
}
