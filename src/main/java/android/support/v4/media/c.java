package android.support.v4.media;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.w3c.dom.Node;

import app.orders.TimeUtil;

// Small string, log, layout and deadline helpers the app's classes call by these short names.
public final class c {

    // Integer value of an attribute of the node's child at index.
    public static int b(Node node, int index, String name) {
        return c(node.getChildNodes().item(index), name);
    }

    // Integer value of a node's attribute.
    public static int c(Node node, String name) {
        return Integer.parseInt(node.getAttributes().getNamedItem(name).getNodeValue());
    }

    // The time seconds from now, in ms: the packet deadlines and sound pauses.
    public static long d(int seconds) {
        return TimeUtil.deadlineAfter(seconds);
    }

    public static View e(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    public static String g(String first, String second) {
        return first + second;
    }

    public static String j(StringBuilder builder, int value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String k(StringBuilder builder, String value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static StringBuilder l(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder m(String start, String next) {
        return new StringBuilder(start).append(next);
    }

    // Logs the message with the error's text after it; o, p and r are the same for the callers'
    // different exception types.
    public static void o(Exception e, StringBuilder message, String tag) {
        Log.e(tag, message.append(e.getMessage()).toString());
    }

    public static void p(Exception e, StringBuilder message, String tag) {
        o(e, message, tag);
    }

    public static void r(Exception e, StringBuilder message, String tag) {
        o(e, message, tag);
    }
}
