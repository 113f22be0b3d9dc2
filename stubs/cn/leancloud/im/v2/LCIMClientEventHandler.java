// Stand-in for the LeanCloud realtime (IM) SDK class of the same name, which Maven Central does not serve.
package cn.leancloud.im.v2;

/** Told when the client's connection to the relay pauses, resumes, or is taken over (code 4111). */
public abstract class LCIMClientEventHandler {
    public abstract void onConnectionPaused(LCIMClient client);

    public abstract void onConnectionResume(LCIMClient client);

    public abstract void onClientOffline(LCIMClient client, int code);
}
