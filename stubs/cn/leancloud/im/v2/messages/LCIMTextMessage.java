// Stand-in for the LeanCloud realtime (IM) SDK class of the same name, which Maven Central does not serve.
package cn.leancloud.im.v2.messages;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.leancloud.im.v2.LCIMMessage;

/** A text message (type -1) with free attributes, as the SDK sends it. */
public class LCIMTextMessage extends LCIMMessage {
    public static final int TEXT_MESSAGE_TYPE = -1;

    private String text;
    private Map<String, Object> attrs;

    public LCIMTextMessage() {}

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public Map<String, Object> getAttrs() { return attrs; }
    // Kept as a mutable copy, as the SDK keeps the attributes it will serialise.
    public void setAttrs(Map<String, Object> attrs) { this.attrs = attrs == null ? null : new LinkedHashMap<>(attrs); }
}
