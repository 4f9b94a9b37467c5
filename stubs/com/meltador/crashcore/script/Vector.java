// Working replacement of the core library's script vector value, written from the plug-in's callers.
package com.meltador.crashcore.script;

public class Vector {

    public double x;
    public double y;
    public double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
