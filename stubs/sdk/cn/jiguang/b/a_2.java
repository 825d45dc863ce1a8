package cn.jiguang.b;

/**
 * Stand-in for the push SDK's settings holder, as cn.jiguang.e.l uses it: c_3 is the package the
 * service waker skips, this app's own, set by JPushInterface.init.
 */
public class a_2 {
    public static String c_3 = "";
}
