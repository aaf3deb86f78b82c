package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Point {
    public Point() {}
    public Point(int a0, int a1) {}
    public Point(int a0, int a1, int a2) {}
    public int id;
    public int phase;
    public int state;
    public int x;
    public int y;
}
