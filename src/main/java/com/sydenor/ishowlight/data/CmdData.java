/*
 * Mutable command holder with a what code, two int arguments and an object payload.
 */
package com.sydenor.ishowlight.data;

public class CmdData {
    public int what;

    public int arg1;

    public int arg2;

    public Object obj;

    @Override
    public String toString() {
        String str = "\n";
        str += "what = " + what;
        str += ",arg1 = " + arg1;
        str += ",arg2 = " + arg2;
        return str;
    }
}
