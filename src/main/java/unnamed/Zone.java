package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Zone {
    public Zone() {}
    public int id;
    public int end;
    public int kind;
    public int level;
    public Vector points;
    public int start;
}
