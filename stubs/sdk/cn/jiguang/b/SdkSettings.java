package cn.jiguang.b;

/**
 * Stand-in for the push SDK's settings holder, as cn.jiguang.e.l uses it: packageName is the package the
 * service waker skips, this app's own, set by JPushInterface.init.
 */
public class SdkSettings {
    public static String packageName = "";
}
