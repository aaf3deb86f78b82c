package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class UILayoutHandler {
    public int kind;
    public int x;
    public int y;
    public int screenX;
    public int screenY;
    public int renderType;
    public int height;
    public int motionType;
    public short iconId;
}
