// Stand-in for the LeanCloud realtime (IM) SDK class of the same name, which Maven Central does not serve.
package cn.leancloud.im.v2;

import cn.leancloud.LCException;

public class LCIMException extends LCException {
    public LCIMException(int code, String message) {
        super(code, message);
    }

    public LCIMException(Throwable cause) {
        super(cause);
    }
}
