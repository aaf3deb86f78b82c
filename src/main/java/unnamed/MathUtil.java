package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class MathUtil {
    public static int abs(int a0) { return 0; }
    public static int cos(int a0) { return 0; }
    public static Image crop(int a0, int a1, int a2, int a3, Image a4) { return null; }
    public static Image decode(byte[] a0) { return null; }
    public static int random(int a0) { return 0; }
    public static int sin(int a0) { return 0; }
    public static int toAngleIndex(int a0) { return 0; }
}
