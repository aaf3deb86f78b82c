package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class World {
    public static Board board;
    public static World getCurrentWorld() { return null; }
}
