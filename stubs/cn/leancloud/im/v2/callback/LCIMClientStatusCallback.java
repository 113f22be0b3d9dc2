// Stand-in for the LeanCloud realtime (IM) SDK class of the same name, which Maven Central does not serve.
package cn.leancloud.im.v2.callback;

import cn.leancloud.im.v2.LCIMClient;

public abstract class LCIMClientStatusCallback {
    public abstract void done(LCIMClient.LCIMClientStatus status);
}
