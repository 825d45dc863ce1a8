package cn.jiguang.api;

/**
 * Stand-in for the push SDK's JCoreInterface, as cn.jiguang.e.l uses it: DAEMON_SERVICE_ACTION is the action of the
 * push daemon service that other apps export (the name the push SDK's manifest documents).
 */
public class JCoreInterface {
    public static final String DAEMON_SERVICE_ACTION = "cn.jpush.android.intent.DaemonService";
}
