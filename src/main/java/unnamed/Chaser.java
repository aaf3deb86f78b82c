package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Chaser extends MovingObject {
    public Chaser(int a0, byte a1) {}
    public static int count;
}
