package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Position {
    public Position() {}
    public int dir;
    public int id;
    public int px;
    public int py;
    public int state;
    public int style;
    public int variant;
    public boolean visible;
    public int x;
    public int y;
}
