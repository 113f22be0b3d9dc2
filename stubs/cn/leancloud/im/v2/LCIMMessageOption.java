// Stand-in for the LeanCloud realtime (IM) SDK class of the same name, which Maven Central does not serve.
package cn.leancloud.im.v2;

public class LCIMMessageOption {
    public enum MessagePriority { High, Normal, Low }

    private MessagePriority priority = null;

    public MessagePriority getPriority() { return priority; }
    public void setPriority(MessagePriority priority) { this.priority = priority; }
}
