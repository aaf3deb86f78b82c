package unnamed;

import java.util.*;
import javax.microedition.lcdui.*;
import java.io.*;
import main.*;

public class Cards {
    public static int cellSize;
    public static int currentScreen;
}
